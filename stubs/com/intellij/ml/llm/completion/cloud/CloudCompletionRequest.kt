// Stand-in for the completion framework's cloud completion request and its snapshot.
package com.intellij.ml.llm.completion.cloud

import com.intellij.codeInsight.inline.completion.InlineCompletionRequest
import com.intellij.ml.llm.completion.cloud.kit.CloudCompletionLanguageKitBase
import com.intellij.openapi.project.Project

class CloudCompletionRequest(
  val project: Project,
  val parameters: InlineCompletionRequest,
  private val languageKit: CloudCompletionLanguageKitBase,
) {
  fun snapshot(): Snapshot = Snapshot(project, languageKit)

  class Snapshot(val project: Project, val languageKit: CloudCompletionLanguageKitBase)
}
