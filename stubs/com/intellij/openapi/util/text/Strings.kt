// Stand-in for the IDE host's string utilities.
package com.intellij.openapi.util.text

object Strings {
  fun stringHashCode(chars: CharSequence): Int = chars.toString().hashCode()
}
