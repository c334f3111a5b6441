/*
 * Orders completion lookup elements by weights the backend sent, read from a shared
 * AtomicReference on each call, so the latest stored order is used. Both methods index the weights
 * by item id. Elements with no weight get Int.MAX_VALUE. When no order has arrived yet, classify
 * returns the source unchanged and every element gets Int.MAX_VALUE.
 */
package com.intellij.platform.completion.frontend.split

import com.intellij.codeInsight.lookup.Classifier
import com.intellij.codeInsight.lookup.LookupElement
import com.intellij.openapi.util.Pair
import com.intellij.platform.completion.common.split.protocol.RpcCompletionListOrder
import com.intellij.util.ProcessingContext
import java.util.concurrent.atomic.AtomicReference

internal class FrontendClassifier(
  private val completionListOrderRef: AtomicReference<RpcCompletionListOrder?>,
  next: Classifier<LookupElement>,
  name: String
) : Classifier<LookupElement>(next, name) {

  override fun classify(
    source: Iterable<LookupElement>,
    context: ProcessingContext
  ): Iterable<LookupElement> {
    val completionListOrder = completionListOrderRef.get()
    if (completionListOrder == null) {
      fcLogger.error("No arrangement received from backend")
      return source
    }
    // If two weights share an id, the last one in the list wins.
    val weights = completionListOrder.weights.associateBy { weight ->
      weight.id
    }
    // sortedBy is stable, so equal weights keep source order. For example, weights a=2 and b=1
    // with no weight for c turn [a, b, c] into [b, a, c].
    return source.sortedBy { lookupElement ->
      val id = (lookupElement as FrontendLookupElement).item.id
      val weight = weights[id]
      if (weight == null) {
        fcLogger.error("Weight for id: $id not found")
        Int.MAX_VALUE
      } else {
        weight.weight
      }
    }
  }

  override fun getSortingWeights(
    items: Iterable<LookupElement>,
    context: ProcessingContext
  ): List<Pair<LookupElement, Any>> {
    val order = completionListOrderRef.get()
    if (order == null) {
      fcLogger.error("No arrangement received from backend")
      return items.map { Pair(it, Int.MAX_VALUE) }
    }
    val weights = order.weights.associateBy { it.id }
    return items.map {
      val id = (it as FrontendLookupElement).item.id
      val weight = weights[id]
      if (weight == null) {
        fcLogger.error("Weight for id: $id not found")
        Pair(it, Int.MAX_VALUE)
      } else {
        // Pairs the weight entry itself, not its number, unlike the Int.MAX_VALUE fallbacks.
        Pair(it, weight)
      }
    }
  }
}
