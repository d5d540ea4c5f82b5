/*
 * Checks, without a repository, the pieces the completion tests rest on: the debounce resolver,
 * the kit's flags and filter model, its pipeline, the experiments per release, the hint policy and
 * the chunk cache. Tests that change global state, whether system properties or the shared usage
 * tracker, restore it in a finally block.
 */
package com.intellij.ml.llm.vcs.completion

import com.intellij.codeInsight.inline.completion.InlineCompletionRequest
import com.intellij.codeInsight.inline.completion.editor.InlineCompletionEditorType
import com.intellij.codeInsight.inline.completion.shortcut.InlineCompletionShortcutHint
import com.intellij.fullLine.controlModel.filter.MLApiFilterModelService
import com.intellij.fullLine.vcs.CommitMessageFakeLanguage
import com.intellij.ml.inline.completion.impl.MLCompletionParameters
import com.intellij.ml.inline.completion.impl.inline.tracking.MLCompletionUsageTracker
import com.intellij.ml.inline.completion.impl.kit.MLCompletionHintDisplayPolicy.Hint
import com.intellij.ml.llm.completion.cloud.experiments.CommonExperiments
import com.intellij.ml.llm.core.models.api.completion.commitMessages.CommitMessagesContext
import com.intellij.ml.llm.core.models.api.completion.commitMessages.TextCompleteRequest
import com.intellij.ml.llm.core.models.api.completion.commitMessages.TextCompleteResponse
import com.intellij.openapi.editor.Editor
import org.junit.jupiter.api.Assertions.*
import org.junit.jupiter.api.Test
import kotlin.time.Duration.Companion.milliseconds

/** The rules that the jobs rest on: kit, pipeline, experiments, hints, debounce and the chunk walk. */
class CommitMessageRulesTest {
  /**
   * Needs no project; only the editor-type mark matters here.
   */
  private fun commitEditor() = Editor(null).also {
    it.putUserData(InlineCompletionEditorType.KEY, InlineCompletionEditorType.COMMIT_MESSAGES)
  }

  private fun withProperty(key: String, value: String, action: () -> Unit) {
    System.setProperty(key, value)
    // Clears rather than restores, so a value set before the test is gone afterwards.
    try { action() } finally { System.clearProperty(key) }
  }

  /**
   * Configures a new pipeline on every call, so it reflects the kit's settings at that moment,
   * which the experiments test relies on.
   */
  private fun CommitMessagesCloudCompletionKit.complete(text: String): String? =
    pipelineConfigurator.configure(MLCompletionParameters()).apply(text)

  @Test
  fun `the debounce applies to commit-message editors, 200 ms unless the registry says otherwise`() {
    val resolver = CommitMessagesCloudCompletionDebounceResolver()
    assertTrue(resolver.isApplicable(InlineCompletionRequest(commitEditor())))
    assertFalse(resolver.isApplicable(InlineCompletionRequest(Editor(null))))
    assertEquals(200.milliseconds, resolver.debounce)
    withProperty("completion.cloud.debounce.commitMessage.input", "350") { assertEquals(350.milliseconds, resolver.debounce) }
  }

  @Test
  fun `the kit is experimental unless flagged, joins its filter model and hint policy, and opens the model`() {
    val kit = CommitMessagesCloudCompletionKit()
    assertTrue(kit.isExperimental)
    withProperty("completion.cloud.enableCompletionInCommitMessage", "true") { assertFalse(kit.isExperimental) }
    assertTrue(kit.hintDisplayPolicy is CommitMessagesCompletionHintDisplayPolicy)
    val filter = kit.filterModelService as MLApiFilterModelService
    assertTrue(filter.handlesEditorType(InlineCompletionEditorType.COMMIT_MESSAGES))
    assertFalse(filter.handlesEditorType(InlineCompletionEditorType.MAIN_EDITOR))
    // The stream that orgIdProvider opens must hold bytes; use closes it afterwards.
    filter.orgIdProvider().use { assertTrue(it.readBytes().isNotEmpty()) }
  }

  @Test
  fun `the pipeline cuts at punctuation, limits by words, trims dangling words and keeps ASCII only`() {
    val kit = CommitMessagesCloudCompletionKit()
    // 'add parser crash tests' loses its fourth word. 'add tests for the parser' keeps three
    // words, then drops the dangling 'for'. 'füx' has a non-ASCII character, so the result is
    // null.
    assertEquals("add parser crash", kit.complete("add parser crash tests"))
    assertEquals("add tests", kit.complete("add tests for the parser"))
    assertEquals("fix", kit.complete("fix. then more"))
    assertNull(kit.complete("füx"))
  }

  @Test
  fun `experiments per release and EAP, and the limited-symbols group switching the kit to symbols`() {
    val experiments = CommitMessageExperimentConnector().connect(CommitMessageFakeLanguage.id)
    val common = listOf(CommonExperiments.CloudControl, CommonExperiments.OneLanguageFilterModel)
    // Two named releases and one with none; only 2025.3 puts the limited-symbols group between the
    // two common ones.
    assertEquals(listOf("2025.3", "2026.1", null), experiments.map { it.release })
    assertEquals(listOf(CommonExperiments.CloudControl, CommitMessageExperimentGroups.LimitedSymbolsCommitMessageSuggestion,
                        CommonExperiments.OneLanguageFilterModel), experiments[0].groups)
    assertEquals(listOf(common, common), experiments.drop(1).map { it.groups })
    assertTrue(experiments.all { it.enabled && it.userFraction == 1.0 })
    assertEquals(CommitMessageFakeLanguage.id, CommitMessageExperimentGroups.LimitedSymbolsCommitMessageSuggestion.targetLanguageId)

    val kit = CommitMessagesCloudCompletionKit()
    experiments[0].groups.forEach { group -> with(group) { kit.languageSettings.settingsSetup() } }
    assertTrue(kit.languageSettings.limitModeIsSymbols)
    // In symbols mode the result is the text's first 30 characters, which end exactly after
    // 'crash'.
    assertEquals("add tests for the parser crash", kit.complete("add tests for the parser crash in sync"))
  }

  @Test
  fun `the hint is insert until two accepts, then insert-word after two trims, else none`() {
    val tracker = MLCompletionUsageTracker.getOrCreate(CommitMessageFakeLanguage.id)
    val policy = CommitMessagesCompletionHintDisplayPolicy()
    // Writes the counts straight into the tracker shared for the commit-message language before
    // asking the policy.
    fun hint(accepted: Int, trims: Int): Hint {
      tracker.acceptedSuggestions = accepted
      tracker.consecutiveImmediateSuggestionTrimsAfterAccept = trims
      return policy.getHint()
    }
    try {
      // One accept gives INSERT. Two accepts with two trims give INSERT_WORD, and two accepts with
      // one trim give None.
      assertEquals(Hint.Exact(InlineCompletionShortcutHint.INSERT), hint(1, 2))
      assertEquals(Hint.Exact(InlineCompletionShortcutHint.INSERT_WORD), hint(2, 2))
      assertEquals(Hint.None, hint(2, 1))
    } finally {
      // Resets the shared tracker so other tests start from zero counts.
      hint(0, 0)
    }
  }

  @Test
  fun `cached chunks serve prefixes that extend them, up to five entries per key`() {
    val cache = CommitMessagesChunksCache()
    fun request(prefix: String) = TextCompleteRequest(prefix, "", CommitMessagesContext("diff", listOf("Fix the bug"), "main"))
    // The response ' the bug' comes in the chunks ' the ' and 'bug' for the prefix 'Fix'.
    cache.cache(request("Fix"), TextCompleteResponse(" the bug", listOf(" the ", "bug")))
    assertEquals(" the ", cache.getCached(request("Fix")))
    // 'Fix t' gets the rest of the first chunk, 'he ', and 'Fix the bu' gets the 'g' of the
    // second. The full text, a diverging 'Fix a' and an unrelated prefix get nothing.
    assertEquals("he ", cache.getCached(request("Fix t")))
    assertEquals("g", cache.getCached(request("Fix the bu")))
    assertNull(cache.getCached(request("Fix the bug")))
    assertNull(cache.getCached(request("Fix a")))
    assertNull(cache.getCached(request("Add")))
    // A different diff makes a different key, even with the same prefix.
    assertNull(cache.getCached(TextCompleteRequest("Fix", "", CommitMessagesContext("other diff", listOf("Fix the bug"), "main"))))

    // Five more entries under the same key push out the first one, for 'Fix', while the entry for
    // 'Fix ' stays.
    listOf("Fix ", "Fix t", "Fix th", "Fix the", "Fix the ").forEach { cache.cache(request(it), TextCompleteResponse("x", listOf("x"))) }
    assertNull(cache.getCached(request("Fix")))
    assertEquals("x", cache.getCached(request("Fix ")))
  }
}
