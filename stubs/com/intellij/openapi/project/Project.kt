// Stand-in for the host IDE platform.
package com.intellij.openapi.project

import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.*

class Project(val name: String) {
  val coroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
  private val services = ConcurrentHashMap<Class<*>, Any>()

  /** A light service is made once, its constructor handed the project's scope. */
  fun <T : Any> getService(serviceClass: Class<T>): T = serviceClass.cast(services.computeIfAbsent(serviceClass) {
    serviceClass.getDeclaredConstructor(CoroutineScope::class.java).apply { isAccessible = true }.newInstance(coroutineScope)
  })
}
