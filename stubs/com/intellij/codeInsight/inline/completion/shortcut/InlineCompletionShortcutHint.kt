// Stand-in for the IDE host's shortcut hints of inline completion.
package com.intellij.codeInsight.inline.completion.shortcut

enum class InlineCompletionShortcutHint { INSERT, INSERT_WORD }
