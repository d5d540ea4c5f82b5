// Stand-in for the completion framework's language kit parts: the supporters, and the text kit's plain defaults.
package com.intellij.ml.inline.completion.impl.kit

open class MLCompletionStringLiteralSupporter

open class MLCompletionEnclosuresSupporter

interface MLCompletionMultilineSupporter {
  companion object {
    val EMPTY = object : MLCompletionMultilineSupporter {}
  }
}

interface MLTextCompletionLanguageKit {
  fun createStringLiteralSupporter(): MLCompletionStringLiteralSupporter = MLCompletionStringLiteralSupporter()

  fun createEnclosures(): MLCompletionEnclosuresSupporter = MLCompletionEnclosuresSupporter()
}
