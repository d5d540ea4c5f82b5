// Stand-in for the completion framework's proposal filters: the ASCII filter keeps ASCII-only text.
package com.intellij.ml.inline.completion.impl.postprocessing.filter

fun interface ProposalFilter {
  fun accept(text: String): Boolean
}

object ASCIIFilter : ProposalFilter {
  override fun accept(text: String): Boolean = text.all { it.code < 128 }
}
