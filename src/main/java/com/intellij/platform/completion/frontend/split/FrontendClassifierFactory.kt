/*
 * Creates a FrontendClassifier named frontend-classifier for each classifier chain. Every
 * classifier it makes shares the same AtomicReference, so an order stored there later is seen by
 * all of them.
 */
package com.intellij.platform.completion.frontend.split

import com.intellij.codeInsight.lookup.Classifier
import com.intellij.codeInsight.lookup.ClassifierFactory
import com.intellij.codeInsight.lookup.LookupElement
import com.intellij.platform.completion.common.split.protocol.RpcCompletionListOrder
import java.util.concurrent.atomic.AtomicReference

internal class FrontendClassifierFactory(
  private val completionListOrder: AtomicReference<RpcCompletionListOrder?>,
) : ClassifierFactory<LookupElement>("frontend-classifier") {
  override fun createClassifier(next: Classifier<LookupElement>): Classifier<LookupElement> {
    return FrontendClassifier(completionListOrder, next, "frontend-classifier")
  }
}
