// Stand-in for the completion framework's cloud language kit, its settings and its types.
package com.intellij.ml.llm.completion.cloud.kit

import com.intellij.lang.Language
import com.intellij.ml.inline.completion.impl.control.filter.FilterModelService
import com.intellij.ml.inline.completion.impl.control.trigger.TriggerModelState
import com.intellij.ml.inline.completion.impl.kit.MLCompletionEnclosuresSupporter
import com.intellij.ml.inline.completion.impl.kit.MLCompletionHintDisplayPolicy
import com.intellij.ml.inline.completion.impl.kit.MLCompletionMultilineSupporter
import com.intellij.ml.inline.completion.impl.kit.MLCompletionStringLiteralSupporter
import com.intellij.ml.inline.completion.impl.postprocessing.MLCompletionPipelineConfigurator
import com.intellij.ml.inline.completion.impl.relevance.FilterModelState
import com.intellij.ml.llm.completion.cloud.CloudCompletionRequest
import com.intellij.ml.llm.completion.cloud.context.mainEditor.ContextCollector
import kotlin.time.Duration

class CloudCompletionKitSettings(
  val language: Language,
  val isEnabledByDefault: Boolean,
  val limitMode: Duration,
  val filterModelState: FilterModelState,
  val triggerState: TriggerModelState,
) {
  var limitModeIsSymbols: Boolean = false
}

enum class CloudCompletionKitType { Feature }

abstract class CloudCompletionLanguageKitBase {
  abstract val defaultLanguageSettings: CloudCompletionKitSettings

  /** The settings in effect: the defaults, as experiments have set them up. */
  val languageSettings: CloudCompletionKitSettings
    get() = defaultLanguageSettings

  abstract val displayName: String
  abstract fun getKitType(): CloudCompletionKitType
  abstract val isExperimental: Boolean
  abstract val multilineSupporter: MLCompletionMultilineSupporter
  abstract val stringLiteralSupporter: MLCompletionStringLiteralSupporter
  abstract val contextCollector: ContextCollector
  abstract val enclosures: MLCompletionEnclosuresSupporter
  abstract val pipelineConfigurator: MLCompletionPipelineConfigurator
  abstract fun prefersMellum(request: CloudCompletionRequest): Boolean
  abstract val hintDisplayPolicy: MLCompletionHintDisplayPolicy
  abstract val filterModelService: FilterModelService
}
