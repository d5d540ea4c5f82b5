// Stand-in for the IDE host's user data keys and text ranges.
package com.intellij.openapi.util

class Key<T> private constructor(val name: String) {
  companion object {
    fun <T> create(name: String): Key<T> = Key(name)
  }
}

class TextRange(val startOffset: Int, val endOffset: Int)
