// Stand-in for the completion framework's privacy-safe string.
package com.intellij.ml.llm.privacy

data class PSString(private val value: String) {
  fun unwrap(): String = value
}
