/*
 * Runs one completion session on the frontend by streaming events from the backend completion
 * service into the platform result set. start launches two coroutines in a project-derived child
 * scope. One collects the response flow and dispatches each event. The other polls the global
 * progress indicator and cancels the scope once it is canceled. The list order from new items is
 * shared through an atomic reference with the sorter's classifier, and a finished event releases
 * the semaphore that awaitAllItemsReceivedBlocking waits on.
 */
package com.intellij.platform.completion.frontend.split

import com.intellij.codeInsight.completion.CompletionParameters
import com.intellij.codeInsight.completion.CompletionResultSet
import com.intellij.codeInsight.completion.CompletionSorter
import com.intellij.codeInsight.completion.impl.CompletionSorterImpl
import com.intellij.openapi.editor.impl.editorId
import com.intellij.openapi.progress.ProgressIndicator
import com.intellij.openapi.progress.ProgressManager
import com.intellij.openapi.progress.runBlockingCancellable
import com.intellij.platform.completion.common.split.RpcCompletionService
import com.intellij.platform.completion.common.split.protocol.RpcCompletionListOrder
import com.intellij.platform.completion.common.split.protocol.RpcCompletionRequest
import com.intellij.platform.completion.common.split.protocol.RpcCompletionResponseEvent
import com.intellij.platform.completion.common.split.protocol.RpcCompletionResponseEvent.CompletionItemsFinished
import com.intellij.platform.project.projectId
import com.jetbrains.rd.ide.model.RdEditorVersion
import com.jetbrains.rdclient.document.editorSynchronizer
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Semaphore

/**
 *  Implements the frontend side of the completion process.
 *  - It requests completion items from backend and reacts on them by adding to the regular completion result
 *  - When the progress indicator is canceled, the process scope is canceled as well
 */
class FrontendCompletionProcess(parameters: CompletionParameters, resultSet: CompletionResultSet) {
  /**
   * Read by the classifier built in frontendCompletionSorter; stays null until the first NewItems
   * event arrives.
   */
  private val completionListOrder = AtomicReference<RpcCompletionListOrder?>()

  private val result: CompletionResultSet =
    resultSet.withRelevanceSorter(frontendCompletionSorter(completionListOrder))

  /**
   * Built once, so every log line and each lookup element refers to the same request.
   */
  private val rpcRequest = parameters.prepareCompletionRequest()

  private val project = parameters.position.project
  /**
   * A child of the project service scope, so cancelling it stops both the collector and the
   * polling loop of this session.
   */
  private val scope: CoroutineScope = frontendCompletionScope(project, "FrontendCompletionProcess $this")

  /**
   * This semaphore is used to determine when backend returned all finished items
   */
  private val itemsReceivedSemaphore = Semaphore(permits = 1, acquiredPermits = 1)

  fun start() {
    fcLogger.info("Starting frontend completion process for request: $rpcRequest")

    val indicator = ProgressManager.getGlobalProgressIndicator()
    // The !! throws when no global indicator is set on the calling thread, so start must run under
    // a progress indicator; cancellation is wired before the request is launched.
    registerCancellationOn(indicator!!)

    scheduleBackendCompletion()
  }

  private fun scheduleBackendCompletion() {
    scope.launch {
      val rpcCompletionService = RpcCompletionService.getInstance()

      // Events are handled one at a time in arrival order, so items, advertisements and the finish
      // signal keep the backend's order.
      rpcCompletionService.getResponse(rpcRequest).toFlow().collect { event ->
        processEvent(event)
      }
    }
  }

  /**
   * Blocks until the backend reports that all completion items are sent.
   */
  fun awaitAllItemsReceivedBlocking() {
    runBlockingCancellable {
      // The semaphore starts with no free permit, so this suspends until onCompletionItemFinish
      // releases one; cancellation also ends the wait.
      itemsReceivedSemaphore.acquire()
    }

    fcLogger.info("All items are received: $rpcRequest")
  }

  private fun registerCancellationOn(progressIndicator: ProgressIndicator) {
    scope.launch {
      // The loop never exits by itself; it stops only when scope.cancel() cancels this coroutine
      // at its next delay.
      while (true) {
        delay(50)

        if (progressIndicator.isCanceled) {
          fcLogger.info("Progress indicator canceled, cancelling frontend completion process for request: $rpcRequest")

          scope.cancel()
        }
      }
    }
  }

  private fun processEvent(event: RpcCompletionResponseEvent) {
    fcLogger.trace("Processing event: $event, request: $rpcRequest")

    when (event) {
      is RpcCompletionResponseEvent.NewItems -> processCompletionItems(event)
      is RpcCompletionResponseEvent.Advertisement -> processAdvertisement(event)
      is CompletionItemsFinished -> onCompletionItemFinish()
    }
  }

  private fun processAdvertisement(event: RpcCompletionResponseEvent.Advertisement) {
    result.addLookupAdvertisement(event.message)
  }

  private fun onCompletionItemFinish() {
    itemsReceivedSemaphore.release()
  }

  private fun processCompletionItems(items: RpcCompletionResponseEvent.NewItems) {
    val lookupElements = items.newItems.map { lookupElementPreview ->
      FrontendLookupElement(lookupElementPreview, project, rpcRequest)
    }
    // Overwritten on every batch, so sorting follows the order sent with the latest batch.
    completionListOrder.set(items.completionListOrder)

    result.addAllElements(lookupElements)
  }
}

internal fun CompletionParameters.prepareCompletionRequest(): RpcCompletionRequest {
  return RpcCompletionRequest(
    position.project.projectId(),
    editor.editorId(),
    (editor.editorSynchronizer?.version as? RdEditorVersion)?.caretModelVersion ?: -1,
    completionType,
    invocationCount
  )
}

internal fun frontendCompletionSorter(completionListOrder: AtomicReference<RpcCompletionListOrder?>): CompletionSorter {
  // Starts from an empty sorter rather than the default one and adds only the classifier fed by
  // the shared order reference.
  return (CompletionSorter.emptySorter() as CompletionSorterImpl).withClassifier(FrontendClassifierFactory(completionListOrder))
}
