// Stand-in for the completion framework's hint policy: which shortcut hint to show, if any.
package com.intellij.ml.inline.completion.impl.kit

import com.intellij.codeInsight.inline.completion.shortcut.InlineCompletionShortcutHint

interface MLCompletionHintDisplayPolicy {
  fun getHint(): Hint

  sealed interface Hint {
    data class Exact(val hint: InlineCompletionShortcutHint) : Hint
    data object None : Hint
  }
}
