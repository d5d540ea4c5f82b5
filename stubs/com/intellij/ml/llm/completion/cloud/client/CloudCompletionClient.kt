// Stand-in for the completion framework's cloud completion client.
package com.intellij.ml.llm.completion.cloud.client

import com.intellij.ml.inline.completion.execution.MLCompletionContext
import com.intellij.ml.inline.completion.impl.StreamingProposal
import com.intellij.ml.llm.completion.cloud.CloudCompletionRequest

interface CloudCompletionClient<T : MLCompletionContext> {
  val name: String

  suspend fun composeContext(request: CloudCompletionRequest): T?

  suspend fun getVariants(context: T): List<StreamingProposal>
}
