// Stand-in for the completion framework's diagnostics of a completion context.
package com.intellij.ml.inline.completion.impl.diagnostic

import com.intellij.lang.Language
import kotlin.time.Duration

class ContextMessage(
  val timeToAssemble: Duration,
  val filePath: String,
  val prefix: String,
  val suffix: String,
  val language: Language,
  val contextItems: List<Item>,
) {
  data class Item(val id: String, val title: String, val content: String, val weight: Int)
}

interface DiagnosableContext {
  fun provideDiagnosticMessage(timeToAssemble: Duration): ContextMessage
}
