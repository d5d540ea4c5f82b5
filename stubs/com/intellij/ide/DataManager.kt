// Stand-in for the IDE host's data manager: the host registers data for a UI component, and the
// component's data context serves it.
package com.intellij.ide

import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.actionSystem.DataKey
import java.awt.Component
import java.util.WeakHashMap

class DataManager {
  private val data = WeakHashMap<Component, MutableMap<DataKey<*>, Any>>()

  @Synchronized
  fun <T : Any> registerData(component: Component, key: DataKey<T>, value: T) {
    data.getOrPut(component) { HashMap() }[key] = value
  }

  @Synchronized
  fun getDataContext(component: Component): DataContext = DataContext(data[component].orEmpty().toMap())

  companion object {
    private val instance = DataManager()

    fun getInstance(): DataManager = instance
  }
}
