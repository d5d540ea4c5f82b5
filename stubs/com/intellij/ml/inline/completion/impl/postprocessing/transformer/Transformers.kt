// Stand-in for the completion framework's proposal transformers, each doing what its name says.
package com.intellij.ml.inline.completion.impl.postprocessing.transformer

fun interface ProposalTransformer {
  fun transform(text: String): String
}

private val WORD = Regex("\\S+")
private val LAST_WORD = Regex("\\s*(\\S+)\\s*$")

/** Cuts the text before its first punctuation mark. */
class TrimTillFirstPunctuationTransformer : ProposalTransformer {
  override fun transform(text: String): String {
    val punctuationIndex = text.indexOfFirst { it in ".,;:!?" }
    return if (punctuationIndex < 0) text else text.substring(0, punctuationIndex)
  }
}

/** Keeps the first [maxWords] words. */
class LimitSuggestionLengthTransformer(private val maxWords: Int) : ProposalTransformer {
  override fun transform(text: String): String =
    WORD.findAll(text).elementAtOrNull(maxWords - 1)?.let { text.substring(0, it.range.last + 1) } ?: text
}

/** Keeps the first [maxSymbols] symbols. */
class LimitSuggestionSymbolsTransformer(private val maxSymbols: Int = 30) : ProposalTransformer {
  override fun transform(text: String): String = text.take(maxSymbols)
}

/** Drops trailing words that leave the phrase hanging, such as articles, prepositions and conjunctions. */
class TrimDanglingWordsTransformer : ProposalTransformer {
  override fun transform(text: String): String {
    var result = text
    while (true) {
      val last = LAST_WORD.find(result) ?: return result
      if (last.groupValues[1].lowercase() !in DANGLING_WORDS) return result
      result = result.substring(0, last.range.first)
    }
  }

  private companion object {
    val DANGLING_WORDS = setOf("a", "an", "the", "and", "or", "to", "of", "for", "in", "on", "at", "by", "with", "from", "into")
  }
}
