/*
 * Declares, for a language id, which experiment groups the commit message completion can assign
 * users to on each product channel. Two release entries and an EAP entry are built through the
 * experiments DSL, and each lists the groups a user may land in.
 */
package com.intellij.ml.llm.vcs.completion

import com.intellij.ml.llm.completion.cloud.experiments.AIExperimentConnector
import com.intellij.ml.llm.completion.cloud.experiments.CommonExperiments
import com.intellij.ml.llm.completion.cloud.experiments.RawAIExperimentData
import com.intellij.ml.llm.completion.cloud.experiments.eap
import com.intellij.ml.llm.completion.cloud.experiments.experiments
import com.intellij.ml.llm.completion.cloud.experiments.release

internal class CommitMessageExperimentConnector : AIExperimentConnector {
  override fun connect(languageId: String): List<RawAIExperimentData> {

    return experiments(this, languageId) {
      // Only the 2025.3 entry adds the limited-symbols commit message group next to cloud control
      // and the one-language filter model.
      release("2025.3") {
        enabled = true
        // A fraction of 1.0 places every user of this release in scope.
        userFraction = 1.0
        groups = listOf(
          CommonExperiments.CloudControl,
          CommitMessageExperimentGroups.LimitedSymbolsCommitMessageSuggestion,
          CommonExperiments.OneLanguageFilterModel)
      }
      release("2026.1"){
        enabled = true
        userFraction = 1.0
        groups = listOf(
          CommonExperiments.CloudControl,
          CommonExperiments.OneLanguageFilterModel,
        )
      }
      // The EAP entry sets only groups, so enabled and userFraction keep the DSL's defaults.
      eap {
        groups = listOf(
          CommonExperiments.CloudControl,
          CommonExperiments.OneLanguageFilterModel,
        )
      }
    }
  }
}
