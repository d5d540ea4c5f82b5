// Stand-in for the completion framework's debounce resolver.
package com.intellij.ml.llm.completion.cloud.inline

import com.intellij.codeInsight.inline.completion.InlineCompletionRequest
import kotlin.time.Duration

interface CloudCompletionDebounceResolver {
  fun isApplicable(request: InlineCompletionRequest): Boolean

  val debounce: Duration
}
