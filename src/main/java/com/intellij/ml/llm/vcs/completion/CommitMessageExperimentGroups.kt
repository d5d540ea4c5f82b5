/*
 * Defines experiment groups specific to commit messages, each of which can adjust the cloud
 * completion kit settings by overriding settingsSetup.
 */
package com.intellij.ml.llm.vcs.completion

import com.intellij.fullLine.vcs.CommitMessageFakeLanguage
import com.intellij.ml.llm.completion.cloud.experiments.AIExperiment
import com.intellij.ml.llm.completion.cloud.kit.CloudCompletionKitSettings

enum class CommitMessageExperimentGroups(
  override val id: Int,
  override val completionEnabled: Boolean? = null,
) : AIExperiment {
  /**
   * Group 39 switches the completion limit mode to symbols.
   */
  LimitedSymbolsCommitMessageSuggestion(39) {
    override fun CloudCompletionKitSettings.settingsSetup() {
      limitModeIsSymbols = true
    }
  };

  /**
   * Every constant targets the commit message pseudo-language, whatever its own arguments are.
   */
  override val targetLanguageId: String? = CommitMessageFakeLanguage.id
}
