/*
 * Sends a commit message completion request for the project through the shared LLM provider client
 * and hands back its nullable response unchanged.
 */
package com.intellij.ml.llm.vcs.completion

import com.intellij.ml.llm.core.clients.AiaLlmProviderClient
import com.intellij.ml.llm.core.models.api.completion.commitMessages.TextCompleteRequest
import com.intellij.ml.llm.core.models.api.completion.commitMessages.TextCompleteResponse
import com.intellij.openapi.project.Project

internal object CloudCompletionCommitMessageNetworkImpl {
  suspend fun completeCommitMessage(project: Project, data: TextCompleteRequest): TextCompleteResponse? {
    return AiaLlmProviderClient.client.sendCommitMessageCompletionRequest(project, data)
  }
}
