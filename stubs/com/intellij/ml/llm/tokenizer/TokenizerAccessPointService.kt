// Stand-in for the completion framework's tokenizer service; the tokenizing is jtokkit's (cl100k_base).
package com.intellij.ml.llm.tokenizer

import com.intellij.ml.llm.tokenizer.fus.PromptSource
import com.knuddels.jtokkit.Encodings
import com.knuddels.jtokkit.api.EncodingType

class TokenizerAccessPointService private constructor() {
  private val tokenizer = Tokenizer()

  fun getTokenizer(): Tokenizer = tokenizer

  class Tokenizer {
    private val encoding = Encodings.newDefaultEncodingRegistry().getEncoding(EncodingType.CL100K_BASE)

    /** The text cut to its first [limit] tokens. */
    @Suppress("UNUSED_PARAMETER")
    fun trim(text: String, limit: Int, source: PromptSource): String {
      val encoded = encoding.encode(text, limit)
      return if (encoded.isTruncated) encoding.decode(encoded.tokens) else text
    }
  }

  companion object {
    private val instance = TokenizerAccessPointService()

    fun getInstance(): TokenizerAccessPointService = instance
  }
}
