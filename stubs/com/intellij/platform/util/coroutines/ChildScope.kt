// Stand-in for the host IDE platform.
package com.intellij.platform.util.coroutines

import kotlinx.coroutines.*

fun CoroutineScope.childScope(name: String): CoroutineScope =
  CoroutineScope(coroutineContext + SupervisorJob(coroutineContext.job) + CoroutineName(name))
