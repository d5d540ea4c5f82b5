// Stand-in for the completion framework's experiments: groups, connectors, and the DSL that builds
// one RawAIExperimentData per release or EAP block.
package com.intellij.ml.llm.completion.cloud.experiments

import com.intellij.ml.llm.completion.cloud.kit.CloudCompletionKitSettings

interface AIExperiment {
  val id: Int
  val completionEnabled: Boolean?
  val targetLanguageId: String?

  fun CloudCompletionKitSettings.settingsSetup() {}
}

enum class CommonExperiments(override val id: Int) : AIExperiment {
  CloudControl(1),
  OneLanguageFilterModel(2);

  override val completionEnabled: Boolean? = null
  override val targetLanguageId: String? = null
}

interface AIExperimentConnector {
  fun connect(languageId: String): List<RawAIExperimentData>
}

/** One block of [connector]'s experiments: [release] is null for EAP builds. */
data class RawAIExperimentData(
  val connector: AIExperimentConnector,
  val languageId: String,
  val release: String?,
  val enabled: Boolean,
  val userFraction: Double,
  val groups: List<AIExperiment>,
)

class ExperimentBlock(var enabled: Boolean, var userFraction: Double, var groups: List<AIExperiment> = emptyList())

class ExperimentsBuilder(private val connector: AIExperimentConnector, private val languageId: String) {
  val data = mutableListOf<RawAIExperimentData>()

  fun add(release: String?, block: ExperimentBlock) {
    data += RawAIExperimentData(connector, languageId, release, block.enabled, block.userFraction, block.groups)
  }
}

fun experiments(connector: AIExperimentConnector, languageId: String, setup: ExperimentsBuilder.() -> Unit): List<RawAIExperimentData> =
  ExperimentsBuilder(connector, languageId).apply(setup).data

/** A release is off for everybody unless its block says otherwise. */
fun ExperimentsBuilder.release(version: String, setup: ExperimentBlock.() -> Unit) = add(version, ExperimentBlock(false, 0.0).apply(setup))

/** EAP builds are on for everybody unless the block says otherwise. */
fun ExperimentsBuilder.eap(setup: ExperimentBlock.() -> Unit) = add(null, ExperimentBlock(true, 1.0).apply(setup))
