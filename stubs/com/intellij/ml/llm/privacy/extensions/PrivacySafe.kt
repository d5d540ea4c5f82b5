// Stand-in for the completion framework's privacy-safe wrapping of a document.
package com.intellij.ml.llm.privacy.extensions

import com.intellij.ml.llm.privacy.extensions.openapi.DocumentPrivacyWrapper
import com.intellij.openapi.editor.Document
import com.intellij.openapi.project.Project

@Suppress("UNUSED_PARAMETER")
fun Document.privacySafe(project: Project): DocumentPrivacyWrapper = DocumentPrivacyWrapper(this)
