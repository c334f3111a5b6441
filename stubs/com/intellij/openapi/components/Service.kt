// Stand-in for the host IDE platform.
package com.intellij.openapi.components

import com.intellij.openapi.project.Project
import java.util.concurrent.ConcurrentHashMap

annotation class Service(val value: Level) {
  enum class Level { PROJECT }
}

object Application {
  val services = ConcurrentHashMap<Class<*>, Any>()
}

/**
 * This only reads Application.services; the platform creates a registered service on first use.
 */
inline fun <reified T : Any> service(): T = T::class.java.cast(Application.services[T::class.java])

inline fun <reified T : Any> Project.service(): T = getService(T::class.java)
