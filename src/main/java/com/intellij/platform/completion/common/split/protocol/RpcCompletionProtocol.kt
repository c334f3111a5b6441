/*
 * Carries the frontend's request (project id, editor id, caret model version, completion type,
 * invocation count) and the events that answer it: item batches with an order of weights keyed by
 * item id, advertisement text, and an end-of-items marker.
 */
package com.intellij.platform.completion.common.split.protocol

import com.intellij.codeInsight.completion.CompletionType

data class RpcCompletionRequest(
  val projectId: String,
  val editorId: Int,
  val caretModelVersion: Int,
  val completionType: CompletionType,
  val invocationCount: Int,
)

data class RpcCompletionItem(val id: Int, val lookupString: String)

data class RpcCompletionItemWeight(val id: Int, val weight: Int)

/**
 * The tests expect lower weights to come first and ids without a weight to come last.
 */
data class RpcCompletionListOrder(val weights: List<RpcCompletionItemWeight>)

sealed interface RpcCompletionResponseEvent {
  data class NewItems(
    val newItems: List<RpcCompletionItem>,
    val completionListOrder: RpcCompletionListOrder,
  ) : RpcCompletionResponseEvent

  data class Advertisement(val message: String) : RpcCompletionResponseEvent

  data object CompletionItemsFinished : RpcCompletionResponseEvent
}
