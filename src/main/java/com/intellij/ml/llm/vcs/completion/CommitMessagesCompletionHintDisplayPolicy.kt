/*
 * Chooses which shortcut hint to show for commit message completions, based on usage counters kept
 * under the commit message language id.
 */
package com.intellij.ml.llm.vcs.completion

import com.intellij.codeInsight.inline.completion.shortcut.InlineCompletionShortcutHint
import com.intellij.fullLine.vcs.CommitMessageFakeLanguage
import com.intellij.ml.inline.completion.impl.inline.tracking.MLCompletionUsageTracker
import com.intellij.ml.inline.completion.impl.kit.MLCompletionHintDisplayPolicy
import com.intellij.ml.inline.completion.impl.kit.MLCompletionHintDisplayPolicy.Hint

class CommitMessagesCompletionHintDisplayPolicy : MLCompletionHintDisplayPolicy {
  private val commitMessagesCompletionUsageTracker = MLCompletionUsageTracker.getOrCreate(CommitMessageFakeLanguage.id)

  /**
   * Branches are checked in order, so fewer than 2 accepted suggestions always yields INSERT; for
   * example, 1 accepted with 3 trims still shows INSERT. Otherwise, 2 or more consecutive
   * immediate trims after an accept show INSERT_WORD, and anything else shows no hint.
   */
  override fun getHint(): MLCompletionHintDisplayPolicy.Hint =
    when {
      commitMessagesCompletionUsageTracker.acceptedSuggestions < ACCEPTED_SUGGESTIONS_COUNT_BOUNDARY ->
        Hint.Exact(InlineCompletionShortcutHint.INSERT)

      commitMessagesCompletionUsageTracker.consecutiveImmediateSuggestionTrimsAfterAccept >= CONSECUTIVE_SUGGESTIONS_TRIM_BOUNDARY ->
        Hint.Exact(InlineCompletionShortcutHint.INSERT_WORD)

      else ->
        Hint.None
    }

  companion object {
    private const val ACCEPTED_SUGGESTIONS_COUNT_BOUNDARY = 2
    private const val CONSECUTIVE_SUGGESTIONS_TRIM_BOUNDARY = 2
  }
}
