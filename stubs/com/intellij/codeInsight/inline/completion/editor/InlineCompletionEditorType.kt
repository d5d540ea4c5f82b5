// Stand-in for the IDE host's editor types: the host marks an editor's type under KEY.
package com.intellij.codeInsight.inline.completion.editor

import com.intellij.openapi.editor.Editor
import com.intellij.openapi.util.Key

enum class InlineCompletionEditorType {
  MAIN_EDITOR,
  COMMIT_MESSAGES;

  companion object {
    val KEY = Key.create<InlineCompletionEditorType>("inline.completion.editor.type")

    fun get(editor: Editor): InlineCompletionEditorType = editor.getUserData(KEY) ?: MAIN_EDITOR
  }
}
