// Stand-in for the IDE host's data keys and data contexts.
package com.intellij.openapi.actionSystem

class DataKey<T>(val name: String)

class DataContext(private val data: Map<DataKey<*>, Any>) {
  @Suppress("UNCHECKED_CAST")
  fun <T> getData(key: DataKey<T>): T? = data[key] as T?
}
