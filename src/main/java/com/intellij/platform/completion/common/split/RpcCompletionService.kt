/*
 * Defines the frontend's completion call: an RpcCompletionRequest goes to whichever
 * RpcCompletionService the application registry holds, and the answer is an RpcCompletionResponse
 * wrapping a flow of response events.
 */
package com.intellij.platform.completion.common.split

import com.intellij.openapi.components.service
import com.intellij.platform.completion.common.split.protocol.RpcCompletionRequest
import com.intellij.platform.completion.common.split.protocol.RpcCompletionResponseEvent
import kotlinx.coroutines.flow.Flow

interface RpcCompletionService {
  fun getResponse(request: RpcCompletionRequest): RpcCompletionResponse

  companion object {
    fun getInstance(): RpcCompletionService = service()
  }
}

class RpcCompletionResponse(private val events: Flow<RpcCompletionResponseEvent>) {
  fun toFlow(): Flow<RpcCompletionResponseEvent> = events
}
