// Stand-in for the completion framework's filter model service: it keeps its arguments; the model
// that it would run can't be had.
package com.intellij.fullLine.controlModel.filter

import com.intellij.codeInsight.inline.completion.editor.InlineCompletionEditorType
import com.intellij.ml.inline.completion.impl.control.ControlModelTag
import com.intellij.ml.inline.completion.impl.control.filter.FilterModelService
import java.io.InputStream

class MLApiFilterModelService(
  val filename: String,
  val orgIdProvider: () -> InputStream,
  val alwaysAllowFilter: () -> Boolean,
  val showMLHint: () -> Boolean,
  val ownTag: ControlModelTag,
  val rejectLimit: Double,
  val handlesEditorType: (InlineCompletionEditorType) -> Boolean,
  val forceFilter: () -> Boolean,
) : FilterModelService
