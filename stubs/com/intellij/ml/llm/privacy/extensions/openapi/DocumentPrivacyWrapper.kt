// Stand-in for the completion framework's privacy-safe view of a document.
package com.intellij.ml.llm.privacy.extensions.openapi

import com.intellij.ml.llm.privacy.PSString
import com.intellij.openapi.editor.Document
import com.intellij.openapi.util.TextRange

class DocumentPrivacyWrapper(private val document: Document) {
  val text: PSString
    get() = PSString(document.text)

  fun getText(range: TextRange): PSString = PSString(document.text.substring(range.startOffset, range.endOffset))
}
