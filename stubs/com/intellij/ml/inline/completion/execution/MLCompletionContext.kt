// Stand-in for the completion framework's context of one completion request.
package com.intellij.ml.inline.completion.execution

import com.intellij.ml.llm.completion.cloud.CloudCompletionRequest

abstract class MLCompletionContext {
  abstract val requestSnapshot: CloudCompletionRequest.Snapshot
}
