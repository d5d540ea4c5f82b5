// Stand-in for the IDE host's project: a base path, light services created on first use, and a
// coroutine scope that lives until dispose().
package com.intellij.openapi.project

import com.intellij.openapi.Disposable
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import java.util.concurrent.ConcurrentHashMap

class Project(val basePath: String) {
  val coroutineScope: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
  private val services = ConcurrentHashMap<Class<*>, Any>()

  // A service takes (Project, CoroutineScope), (Project) or no arguments.
  fun <T : Any> getService(serviceClass: Class<T>): T = serviceClass.cast(services.computeIfAbsent(serviceClass) {
    val constructor = serviceClass.declaredConstructors.filterNot { it.isSynthetic }.maxBy { it.parameterCount }
    constructor.isAccessible = true
    // Every service shares the project's one scope, while the platform gives each service its own.
    constructor.newInstance(*arrayOf(this, coroutineScope).copyOf(constructor.parameterCount))
  })

  fun dispose() {
    coroutineScope.cancel()
    services.values.filterIsInstance<Disposable>().forEach { it.dispose() }
  }
}
