// Stand-in for the backend server: it sends the events that the host's part hands it.
package com.intellij.platform.completion.backend.split

import com.intellij.platform.completion.common.split.*
import com.intellij.platform.completion.common.split.protocol.*
import kotlinx.coroutines.flow.Flow

class BackendCompletionService(private val events: Flow<RpcCompletionResponseEvent>) : RpcCompletionService {
  @Volatile
  var request: RpcCompletionRequest? = null

  override fun getResponse(request: RpcCompletionRequest): RpcCompletionResponse {
    this.request = request
    return RpcCompletionResponse(events)
  }
}
