/*
 * Configures cloud completion for commit messages: enabled by default, with a 300 ms limit, Silent
 * filter and trigger states, no multiline support and no editor context collection. It plugs in
 * its own pipeline configurator and hint display policy. The string literal supporter, enclosures,
 * pipeline configurator, hint policy and filter service are each built lazily on first access and
 * then reused for the kit's lifetime. The filter model service handles only commit message
 * editors, and the kit stays experimental unless a registry key enables it.
 */
package com.intellij.ml.llm.vcs.completion

import com.intellij.codeInsight.inline.completion.editor.InlineCompletionEditorType
import com.intellij.fullLine.controlModel.filter.MLApiFilterModelService
import com.intellij.fullLine.vcs.CommitMessageFakeLanguage
import com.intellij.ml.inline.completion.impl.control.ControlModelTag
import com.intellij.ml.inline.completion.impl.control.filter.FilterModelService
import com.intellij.ml.inline.completion.impl.control.trigger.TriggerModelState
import com.intellij.ml.inline.completion.impl.kit.MLCompletionEnclosuresSupporter
import com.intellij.ml.inline.completion.impl.kit.MLCompletionHintDisplayPolicy
import com.intellij.ml.inline.completion.impl.kit.MLCompletionMultilineSupporter
import com.intellij.ml.inline.completion.impl.kit.MLCompletionStringLiteralSupporter
import com.intellij.ml.inline.completion.impl.kit.MLTextCompletionLanguageKit
import com.intellij.ml.inline.completion.impl.postprocessing.MLCompletionPipelineConfigurator
import com.intellij.ml.inline.completion.impl.relevance.FilterModelState
import com.intellij.ml.llm.completion.cloud.CloudCompletionRequest
import com.intellij.ml.llm.completion.cloud.context.mainEditor.ContextCollector
import com.intellij.ml.llm.completion.cloud.kit.CloudCompletionKitSettings
import com.intellij.ml.llm.completion.cloud.kit.CloudCompletionKitType
import com.intellij.ml.llm.completion.cloud.kit.CloudCompletionLanguageKitBase
import com.intellij.openapi.util.registry.Registry
import com.jetbrains.ai.completion.filter.ModelHolder
import kotlin.time.DurationUnit
import kotlin.time.toDuration

class CommitMessagesCloudCompletionKit : CloudCompletionLanguageKitBase(), MLTextCompletionLanguageKit {
  /**
   * Baseline settings for the commit message fake language; the limit is given as a 300 ms
   * duration, and both the filter and trigger models start in the Silent state.
   */
  override val defaultLanguageSettings: CloudCompletionKitSettings = CloudCompletionKitSettings(
    CommitMessageFakeLanguage,
    isEnabledByDefault = true,
    limitMode = 300.toDuration(DurationUnit.MILLISECONDS),
    filterModelState = FilterModelState.Silent,
    triggerState = TriggerModelState.Silent,
  )

  override val displayName: String
    get() = "Commit Messages"

  override fun getKitType(): CloudCompletionKitType {
    return CloudCompletionKitType.Feature
  }

  /**
   * Read on every access, so flipping the registry key changes the flag without recreating the
   * kit; the key defaults to false, which makes the kit experimental by default.
   */
  override val isExperimental: Boolean
    get() = !Registry.`is`("completion.cloud.enableCompletionInCommitMessage", false)

  override val multilineSupporter: MLCompletionMultilineSupporter
    get() = MLCompletionMultilineSupporter.EMPTY

  private val stringLiteralSupporterLazy = lazy { createStringLiteralSupporter() }
  override val stringLiteralSupporter: MLCompletionStringLiteralSupporter
    get() = stringLiteralSupporterLazy.value

  override val contextCollector: ContextCollector
    get() = ContextCollector.EMPTY

  private val enclosuresLazy = lazy { createEnclosures() }
  override val enclosures: MLCompletionEnclosuresSupporter
    get() = enclosuresLazy.value

  /**
   * The limit-mode value from languageSettings is captured when the configurator is first built,
   * on the first access of pipelineConfigurator.
   */
  private val pipelineConfiguratorLazy = lazy { CommitMessagesPipelineConfigurator(languageSettings.limitModeIsSymbols) }
  override val pipelineConfigurator: MLCompletionPipelineConfigurator
    get() = pipelineConfiguratorLazy.value

  override fun prefersMellum(request: CloudCompletionRequest): Boolean = false

  private val hintDisplayPolicyLazy = lazy { createHintDisplayPolicy() }
  override val hintDisplayPolicy: MLCompletionHintDisplayPolicy
    get() = hintDisplayPolicyLazy.value

  private fun createHintDisplayPolicy(): MLCompletionHintDisplayPolicy = CommitMessagesCompletionHintDisplayPolicy()

  /**
   * Filtering is always allowed and never forced, and the service only handles commit message
   * editors. The ML hint is shown only while the filter model state in the current language
   * settings is Silent, checked each time the lambda runs.
   */
  private val filterModelServiceLazy = lazy {
    MLApiFilterModelService(
      filename = ModelHolder.RESOURCE_PATH,
      orgIdProvider = { ModelHolder.getStream() },
      alwaysAllowFilter = { true },
      showMLHint = {
        languageSettings.filterModelState == FilterModelState.Silent
      },
      ownTag = ControlModelTag.ONE_LANGUAGE,
      rejectLimit = 0.01,
      handlesEditorType = { editorType ->
        editorType == InlineCompletionEditorType.COMMIT_MESSAGES
      },
      forceFilter = { false },
    )
  }
  override val filterModelService: FilterModelService
    get() = filterModelServiceLazy.value
}
