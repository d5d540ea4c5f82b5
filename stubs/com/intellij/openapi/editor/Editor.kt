// Stand-in for the IDE host's editor: a document, a caret, a UI component, the project and user data.
package com.intellij.openapi.editor

import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Key
import java.util.concurrent.ConcurrentHashMap
import javax.swing.JComponent
import javax.swing.JPanel

class Editor(val project: Project?, text: String = "") {
  val document = Document(text)
  val caretModel = CaretModel(text.length)
  val component: JComponent = JPanel()
  private val userData = ConcurrentHashMap<Key<*>, Any>()

  @Suppress("UNCHECKED_CAST")
  fun <T> getUserData(key: Key<T>): T? = userData[key] as T?

  fun <T : Any> putUserData(key: Key<T>, value: T) {
    // Unlike the platform's putUserData, a null value cannot clear a key here.
    userData[key] = value
  }
}

class Document(var text: String)

class CaretModel(var offset: Int)
