// Stand-in for the IDE host's language.
package com.intellij.lang

open class Language(val id: String)
