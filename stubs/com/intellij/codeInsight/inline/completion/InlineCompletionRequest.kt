// Stand-in for the IDE host's inline completion request.
package com.intellij.codeInsight.inline.completion

import com.intellij.openapi.editor.Editor

class InlineCompletionRequest(val editor: Editor)
