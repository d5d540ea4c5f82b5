// Stand-in for the completion framework's pipeline configuration: transformers, then filters.
package com.intellij.ml.inline.completion.impl.postprocessing

import com.intellij.ml.inline.completion.impl.MLCompletionParameters
import com.intellij.ml.inline.completion.impl.postprocessing.filter.ProposalFilter
import com.intellij.ml.inline.completion.impl.postprocessing.transformer.ProposalTransformer

sealed class CustomTransformers(val transformers: List<ProposalTransformer>) {
  class WithCustomAndPredefinedCodeTransformers(transformers: List<ProposalTransformer>) : CustomTransformers(transformers)
}

class MLCompletionPipelineConfiguration(
  val customTransformers: CustomTransformers,
  val filters: List<ProposalFilter>,
  val extraFilters: List<ProposalFilter>,
) {
  /** The text run through the transformers in order, or null when a filter rejects the result. */
  fun apply(text: String): String? {
    val transformed = customTransformers.transformers.fold(text) { current, transformer -> transformer.transform(current) }
    return transformed.takeIf { result -> (filters + extraFilters).all { it.accept(result) } }
  }
}

interface MLCompletionPipelineConfigurator {
  fun configure(parameters: MLCompletionParameters): MLCompletionPipelineConfiguration
}
