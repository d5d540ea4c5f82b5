/*
 * Routes cloud completion requests that come from commit message editors to the commit message
 * client.
 */
package com.intellij.ml.llm.vcs.completion

import ai.grazie.model.llm.profile.LLMProfileID
import com.intellij.codeInsight.inline.completion.editor.InlineCompletionEditorType
import com.intellij.ml.llm.completion.cloud.CloudCompletionRequest
import com.intellij.ml.llm.completion.cloud.client.CloudCompletionClient
import com.intellij.ml.llm.completion.cloud.client.selection.ClientSelectionStrategy

class CommitMessagesClientSelectionStrategy : ClientSelectionStrategy() {

  /**
   * The profile list is not consulted; applicability depends only on the editor type of the
   * request.
   */
  override suspend fun isApplicable(request: CloudCompletionRequest, profiles: List<LLMProfileID>): Boolean {
    return InlineCompletionEditorType.get(request.parameters.editor) == InlineCompletionEditorType.COMMIT_MESSAGES
  }

  /**
   * Returns the same singleton client regardless of the request or the profiles.
   */
  override suspend fun resolveClient(request: CloudCompletionRequest, profiles: List<LLMProfileID>): CloudCompletionClient<*> {
    return CommitMessagesClient
  }
}
