// Stand-in for the host IDE platform.
package com.intellij.openapi.progress

import kotlinx.coroutines.*

class ProgressIndicator {
  @Volatile
  var isCanceled = false
    private set

  fun cancel() {
    isCanceled = true
  }
}

object ProgressManager {
  private val current = ThreadLocal<ProgressIndicator?>()

  fun getGlobalProgressIndicator(): ProgressIndicator? = current.get()

  fun runProcess(process: Runnable, indicator: ProgressIndicator) {
    current.set(indicator)
    try {
      process.run()
    } finally {
      current.remove()
    }
  }
}

/** Runs [action] blocking; ends with a CancellationException once the current indicator is cancelled. */
fun <T> runBlockingCancellable(action: suspend CoroutineScope.() -> T): T {
  val indicator = ProgressManager.getGlobalProgressIndicator()
  return runBlocking {
    val run = async(block = action)
    while (run.isActive && indicator?.isCanceled != true) delay(10)
    run.cancel()
    run.await()
  }
}
