/*
 * Produces cloud completions for commit messages. The context is composed from the completion
 * request and turned into a text-complete request. That request is answered from a per-project
 * chunk cache when possible, otherwise by a network call whose response is cached before use.
 * Every result is wrapped as a single streaming proposal that emits one data item.
 */
package com.intellij.ml.llm.vcs.completion

import com.intellij.ml.inline.completion.impl.StreamingProposal
import com.intellij.ml.llm.completion.cloud.CloudCompletionRequest
import com.intellij.ml.llm.completion.cloud.client.CloudCompletionClient
import com.intellij.ml.llm.completion.cloud.client.textCompletion.buildDetailsHolder
import com.intellij.ml.llm.core.models.api.completion.commitMessages.TextCompleteRequest
import com.intellij.ml.llm.core.models.api.completion.commitMessages.TextCompleteResponse
import com.intellij.ml.llm.vcs.completion.context.CommitMessagesCloudCompletionContext
import com.intellij.openapi.project.Project
import kotlinx.coroutines.flow.flowOf

object CommitMessagesClient : CloudCompletionClient<CommitMessagesCloudCompletionContext> {
  override val name: String
    get() = "Commit Message"

  override suspend fun composeContext(request: CloudCompletionRequest): CommitMessagesCloudCompletionContext? {
    return CommitMessagesCloudCompletionContext.composeFrom(request)
  }

  /**
   * Returns an empty list when the network call yields null. A cache hit returns the cached text
   * without a details holder, while a fresh response carries details built from it.
   */
  override suspend fun getVariants(context: CommitMessagesCloudCompletionContext): List<StreamingProposal> {
    val request = context.asCommitMessagesCompleteRequest()
    val cache = CommitMessagesChunksCache.getInstance(context.requestSnapshot.project)
    cache.getCached(request)?.let { cachedCompletion ->
      return listOf(StreamingProposal(flowOf(StreamingProposal.Data(cachedCompletion))))
    }
    val response = send(context.requestSnapshot.project, request) ?: return emptyList()
    cache.cache(request, response)
    val completion = response.suggestedCompletion()
    val details = response.buildDetailsHolder(completion)
    return listOf(StreamingProposal(flowOf(StreamingProposal.Data(completion, details))))
  }

  private suspend fun send(project: Project, request: TextCompleteRequest): TextCompleteResponse? {
    return CloudCompletionCommitMessageNetworkImpl.completeCommitMessage(project, request)
  }
}

/**
 * Prefers the first chunk of the response and falls back to the whole completion text when there
 * are no chunks.
 */
private fun TextCompleteResponse.suggestedCompletion(): String {
  return chunks.firstOrNull() ?: completion
}
