/*
 * Hands each completion call to a new FrontendCompletionProcess, starts it, then blocks in
 * awaitAllItemsReceivedBlocking, so fillCompletionVariants returns only after that wait ends.
 */
package com.intellij.platform.completion.frontend.split

import com.intellij.codeInsight.completion.CompletionContributor
import com.intellij.codeInsight.completion.CompletionParameters
import com.intellij.codeInsight.completion.CompletionResultSet

class FrontendCompletionContributor : CompletionContributor() {
  override fun fillCompletionVariants(parameters: CompletionParameters, result: CompletionResultSet) {
    val process = FrontendCompletionProcess(parameters, result)
    process.start()
    process.awaitAllItemsReceivedBlocking()
  }
}
