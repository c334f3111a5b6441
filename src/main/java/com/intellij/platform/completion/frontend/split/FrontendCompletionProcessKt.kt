@file:JvmName("FrontendCompletionProcessKt")

package com.intellij.platform.completion.frontend.split

import com.intellij.codeInsight.completion.CompletionParameters
import com.intellij.codeInsight.completion.CompletionSorter
import com.intellij.codeInsight.completion.impl.CompletionSorterImpl
import com.intellij.openapi.editor.impl.editorId
import com.intellij.platform.completion.common.split.protocol.RpcCompletionListOrder
import com.intellij.platform.completion.common.split.protocol.RpcCompletionRequest
import com.intellij.platform.project.projectId
import com.jetbrains.rd.ide.model.RdEditorVersion
import com.jetbrains.rdclient.document.editorSynchronizer
import java.util.concurrent.atomic.AtomicReference

internal fun CompletionParameters.prepareCompletionRequest(): RpcCompletionRequest {
  // The caret model version falls back to -1 when the editor has no synchronizer or its version is
  // not an RdEditorVersion.
  return RpcCompletionRequest(
    position.project.projectId(),
    editor.editorId(),
    (editor.editorSynchronizer?.version as? RdEditorVersion)?.caretModelVersion ?: -1,
    completionType,
    invocationCount
  )
}

internal fun frontendCompletionSorter(completionListOrder: AtomicReference<RpcCompletionListOrder?>): CompletionSorter {
  val emptySorter = CompletionSorter.emptySorter()
  // This cast requires emptySorter() to return a CompletionSorterImpl. The classifier holds the
  // same reference the process updates, so sorting follows the latest backend order.
  val sorter = (emptySorter as CompletionSorterImpl).withClassifier(FrontendClassifierFactory(completionListOrder))
  return sorter
}
