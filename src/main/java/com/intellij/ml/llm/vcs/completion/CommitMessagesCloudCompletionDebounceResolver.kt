/*
 * Supplies the debounce delay for cloud completion in commit message editors, applying only when
 * the request's editor is a commit message editor.
 */
package com.intellij.ml.llm.vcs.completion

import com.intellij.codeInsight.inline.completion.InlineCompletionRequest
import com.intellij.codeInsight.inline.completion.editor.InlineCompletionEditorType
import com.intellij.ml.llm.completion.cloud.inline.CloudCompletionDebounceResolver
import com.intellij.openapi.util.registry.Registry
import kotlin.time.Duration
import kotlin.time.DurationUnit
import kotlin.time.toDuration

class CommitMessagesCloudCompletionDebounceResolver : CloudCompletionDebounceResolver {
  override fun isApplicable(request: InlineCompletionRequest): Boolean =
    InlineCompletionEditorType.get(request.editor) == InlineCompletionEditorType.COMMIT_MESSAGES

  /**
   * Re-read from the registry on every access and taken as milliseconds, defaulting to 200, so a
   * registry value of 350 gives a 350 ms delay.
   */
  override val debounce: Duration
    get() = Registry.intValue("completion.cloud.debounce.commitMessage.input", 200).toDuration(DurationUnit.MILLISECONDS)
}
