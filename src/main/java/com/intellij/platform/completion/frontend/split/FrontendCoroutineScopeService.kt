package com.intellij.platform.completion.frontend.split

import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import com.intellij.platform.util.coroutines.childScope
import kotlinx.coroutines.CoroutineScope

@Service(Service.Level.PROJECT)
private class FrontendCoroutineScopeService(val scope: CoroutineScope)

/**
 * Based on the project's [FrontendCoroutineScopeService] scope, create a child coroutine scope with the given name and return it.
 */
fun frontendCompletionScope(project: Project, name: String): CoroutineScope {
  /**
   * Each call creates a new child scope, so cancelling one process leaves the others and the
   * parent running.
   */
  return project.service<FrontendCoroutineScopeService>().scope.childScope(name)
}
