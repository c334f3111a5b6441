/*
 * Wraps one backend item as a lookup entry that shows the item's lookupString, while keeping the
 * item with its id, the project and the request it answered.
 */
package com.intellij.platform.completion.frontend.split

import com.intellij.codeInsight.lookup.LookupElement
import com.intellij.openapi.project.Project
import com.intellij.platform.completion.common.split.protocol.RpcCompletionItem
import com.intellij.platform.completion.common.split.protocol.RpcCompletionRequest

class FrontendLookupElement(
  val item: RpcCompletionItem,
  val project: Project,
  val request: RpcCompletionRequest,
) : LookupElement() {
  override fun getLookupString(): String = item.lookupString
}
