/*
 * Drives the frontend completion path against a BackendCompletionService that records the request
 * it gets and replays a given event flow. The helper complete puts that service into
 * Application.services, loads the contributor through loadContributor, and runs it under
 * ProgressManager.runProcess with the shared Lookup behind the result set. Assertions then read
 * the lookup's items, arranged order, sorting weights and advertisements, or the request the
 * service captured. The remaining tests check blocking, cancellation, coroutine scopes and the
 * relevance sorter directly.
 */
package com.intellij.platform.completion.frontend.split

import com.intellij.codeInsight.completion.*
import com.intellij.codeInsight.lookup.Lookup
import com.intellij.openapi.components.Application
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.progress.*
import com.intellij.openapi.project.Project
import com.intellij.platform.completion.backend.split.BackendCompletionService
import com.intellij.platform.completion.common.split.RpcCompletionService
import com.intellij.platform.completion.common.split.protocol.*
import com.intellij.platform.completion.common.split.protocol.RpcCompletionResponseEvent.*
import com.intellij.psi.PsiElement
import com.jetbrains.rd.ide.model.RdEditorVersion
import com.jetbrains.rdclient.document.EditorSynchronizer
import example.loadContributor
import java.util.concurrent.atomic.AtomicReference
import kotlin.concurrent.thread
import kotlin.test.*
import kotlinx.coroutines.*
import kotlinx.coroutines.flow.*

class FrontendCompletionTest {
  private val project = Project("test")
  private val lookup = Lookup()
  // This is what parameters() should yield: project "test", editor 7, BASIC, invocation count 2,
  // and caret version -1 because Editor(7) has no synchronizer.
  private val request = RpcCompletionRequest("test", 7, -1, CompletionType.BASIC, 2)

  private fun parameters(editor: Editor = Editor(7)) = CompletionParameters(PsiElement(project), editor, CompletionType.BASIC, 2)

  // The service must be registered before the contributor runs, because
  // RpcCompletionService.getInstance reads Application.services. runProcess makes the indicator
  // current only for this thread and only during the call.
  private fun complete(events: Flow<RpcCompletionResponseEvent>, indicator: ProgressIndicator = ProgressIndicator()) =
    BackendCompletionService(events).also {
      Application.services[RpcCompletionService::class.java] = it
      ProgressManager.runProcess({ loadContributor().fillCompletionVariants(parameters(), CompletionResultSet(lookup)) }, indicator)
    }

  // CompletionItemsFinished is appended so the contributor's blocking wait can end.
  private fun complete(vararg events: RpcCompletionResponseEvent) = complete(flowOf(*events, CompletionItemsFinished))

  // Weights are positional: the index in weights becomes the item id and null skips it. For
  // example, newItems(0..2, 3, null, 1) gives items i0..i2 and weights (0,3) and (2,1).
  private fun newItems(ids: IntRange, vararg weights: Int?) = NewItems(
    ids.map { RpcCompletionItem(it, "i$it") },
    RpcCompletionListOrder(weights.withIndex().mapNotNull { (id, weight) -> weight?.let { RpcCompletionItemWeight(id, it) } }),
  )

  private fun arranged() = lookup.arrangedItems().map { it.getLookupString() }

  @Test
  fun backendItemsReachResultWithRequestFromEditor() {
    val backend = complete(newItems(0..1, 1, 2))
    assertEquals(listOf("i0", "i1"), lookup.items.map { (it as FrontendLookupElement).getLookupString() })
    assertEquals(request, backend.request)
    // The caret version comes from the synchronizer's RdEditorVersion, so it is 5 here.
    assertEquals(5, parameters(Editor(7, EditorSynchronizer(RdEditorVersion(5)))).prepareCompletionRequest().caretModelVersion)
  }

  @Test
  fun lookupIsOrderedByWeightsWithUnweightedLast() {
    // The weights are i0=3, i1=none and i2=1, so the order is i2 then i0, with the unweighted i1
    // last.
    complete(newItems(0..2, 3, null, 1))
    assertEquals(listOf("i2", "i0", "i1"), arranged())
  }

  @Test
  fun sortingWeightsPairItemsWithTheirWeights() {
    complete(newItems(0..1, null, 4))
    val weights = lookup.sortingWeights().map { it.first.getLookupString() to it.second }
    // The weighted item reports its RpcCompletionItemWeight, and the unweighted one reports
    // Int.MAX_VALUE.
    assertEquals(listOf("i1" to RpcCompletionItemWeight(1, 4), "i0" to Int.MAX_VALUE), weights)
  }

  @Test
  fun advertisementsReachLookup() {
    complete(Advertisement("Hello"))
    assertEquals(listOf("Hello"), lookup.advertisements)
  }

  @Test
  fun waitEndsWhenBackendSendsItemsFinished() {
    val finish = CompletableDeferred<Unit>()
    // The flow suspends until finish completes, so the thread must still be blocked after 300 ms
    // and must end within 5 s once finish is completed.
    val completion = thread { complete(flow { finish.await(); emit(CompletionItemsFinished) }) }
    completion.join(300)
    assertTrue(completion.isAlive)
    finish.complete(Unit)
    completion.join(5000)
    assertFalse(completion.isAlive)
  }

  @Test
  fun cancellingIndicatorCancelsProcess() {
    val indicator = ProgressIndicator()
    val backendCancelled = CompletableDeferred<Unit>()
    val events = flow<RpcCompletionResponseEvent> {
      // The indicator is cancelled while the contributor waits on this flow. complete must throw
      // CancellationException, and the flow's own coroutine must be cancelled too, which its
      // finally block reports.
      indicator.cancel()
      try { awaitCancellation() } finally { backendCancelled.complete(Unit) }
    }
    assertFailsWith<CancellationException> { complete(events, indicator) }
    runBlocking { withTimeout(5000) { backendCancelled.await() } }
  }

  @Test
  fun eachProcessGetsItsOwnChildScope() {
    // Both scopes must be direct children of the project's scope, and cancelling one must leave
    // its sibling and the parent active.
    val first = frontendCompletionScope(project, "first")
    val second = frontendCompletionScope(project, "second")
    assertEquals(listOf(first.coroutineContext.job, second.coroutineContext.job), project.coroutineScope.coroutineContext.job.children.toList())
    first.cancel()
    assertTrue(second.isActive && project.coroutineScope.isActive)
  }

  @Test
  fun itemsKeepIncomingOrderBeforeAnyOrder() {
    // With no order received (a null reference), the sorter must keep arrival order, so ids 1 then
    // 0 stay i1, i0.
    val result = CompletionResultSet(lookup).withRelevanceSorter(frontendCompletionSorter(AtomicReference(null)))
    result.addAllElements(listOf(1, 0).map { FrontendLookupElement(RpcCompletionItem(it, "i$it"), project, request) })
    assertEquals(listOf("i1", "i0"), arranged())
  }

  @Test
  fun laterBatchOrderReplacesEarlierForAllItems() {
    // The second batch's order weighs ids 0..2 as 3, 2, 1, so it ranks the first batch's items as
    // well: i2, i1, i0.
    complete(newItems(0..1, 1, 2), newItems(2..2, 3, 2, 1))
    assertEquals(listOf("i2", "i1", "i0"), arranged())
  }
}
