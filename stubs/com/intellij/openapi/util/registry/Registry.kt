// Stand-in for the IDE host's registry: a key is read from the JVM system property of that name.
package com.intellij.openapi.util.registry

object Registry {
  fun intValue(key: String, defaultValue: Int): Int = Integer.getInteger(key, defaultValue)

  fun `is`(key: String, defaultValue: Boolean): Boolean = System.getProperty(key)?.toBoolean() ?: defaultValue
}
