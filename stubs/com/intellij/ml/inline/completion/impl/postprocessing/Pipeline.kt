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
)

interface MLCompletionPipelineConfigurator {
  fun configure(parameters: MLCompletionParameters): MLCompletionPipelineConfiguration
}
