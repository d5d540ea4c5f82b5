/*
 * Sets up post-processing for commit message suggestions. `configure` applies three transformers
 * in order: it trims up to the first punctuation, then applies a limit, then trims dangling words.
 * It also adds `ASCIIFilter` and passes an empty third list. The constructor flag picks which
 * limit transformer sits in the middle.
 */
package com.intellij.ml.llm.vcs.completion

import com.intellij.ml.inline.completion.impl.MLCompletionParameters
import com.intellij.ml.inline.completion.impl.postprocessing.CustomTransformers
import com.intellij.ml.inline.completion.impl.postprocessing.MLCompletionPipelineConfiguration
import com.intellij.ml.inline.completion.impl.postprocessing.MLCompletionPipelineConfigurator
import com.intellij.ml.inline.completion.impl.postprocessing.filter.ASCIIFilter
import com.intellij.ml.inline.completion.impl.postprocessing.transformer.LimitSuggestionLengthTransformer
import com.intellij.ml.inline.completion.impl.postprocessing.transformer.LimitSuggestionSymbolsTransformer
import com.intellij.ml.inline.completion.impl.postprocessing.transformer.ProposalTransformer
import com.intellij.ml.inline.completion.impl.postprocessing.transformer.TrimDanglingWordsTransformer
import com.intellij.ml.inline.completion.impl.postprocessing.transformer.TrimTillFirstPunctuationTransformer

class CommitMessagesPipelineConfigurator(val limitModeIsSymbols: Boolean = false) : MLCompletionPipelineConfigurator {
  override fun configure(parameters: MLCompletionParameters): MLCompletionPipelineConfiguration {
    val transformers =
      listOf(TrimTillFirstPunctuationTransformer(), createLimitTransformer(), TrimDanglingWordsTransformer())
    // The transformers are wrapped as custom transformers, alongside the predefined code
    // transformers.
    return MLCompletionPipelineConfiguration(CustomTransformers.WithCustomAndPredefinedCodeTransformers(transformers),
                                             listOf(ASCIIFilter), emptyList())
  }

  /**
   * With `limitModeIsSymbols` false (the default), a `LimitSuggestionLengthTransformer` with
   * argument 3 is used. Otherwise a `LimitSuggestionSymbolsTransformer` is used.
   */
  private fun createLimitTransformer(): ProposalTransformer {
    return if (limitModeIsSymbols) {
      LimitSuggestionSymbolsTransformer()
    } else {
      LimitSuggestionLengthTransformer(3)
    }
  }
}
