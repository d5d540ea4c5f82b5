// Stand-in for the cloud completion service, a small working replacement: it completes the typed
// prefix with the rest of the first message of the request's own commit history that extends it,
// chunked word by word, and answers null when no message does.
package com.intellij.ml.llm.core.clients

import com.intellij.ml.llm.core.models.api.completion.commitMessages.CommitMessagesContext
import com.intellij.ml.llm.core.models.api.completion.commitMessages.TextCompleteRequest
import com.intellij.ml.llm.core.models.api.completion.commitMessages.TextCompleteResponse
import com.intellij.openapi.project.Project

class AiaLlmProviderClient private constructor() {
  @Suppress("UNUSED_PARAMETER", "RedundantSuspendModifier")
  suspend fun sendCommitMessageCompletionRequest(project: Project, request: TextCompleteRequest): TextCompleteResponse? {
    val history = (request.context as? CommitMessagesContext)?.lastCommitMessages.orEmpty()
    val message = history.firstOrNull { it.length > request.prefix.length && it.startsWith(request.prefix) } ?: return null
    val completion = message.substring(request.prefix.length)
    return TextCompleteResponse(completion, CHUNK.findAll(completion).map { it.value }.toList())
  }

  companion object {
    private val CHUNK = Regex("\\s*\\S+\\s*")

    val client = AiaLlmProviderClient()
  }
}
