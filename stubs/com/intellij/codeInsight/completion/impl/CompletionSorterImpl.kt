// Stand-in for the host IDE platform.
package com.intellij.codeInsight.completion.impl

import com.intellij.codeInsight.completion.CompletionSorter
import com.intellij.codeInsight.lookup.*
import com.intellij.openapi.util.Pair
import com.intellij.util.ProcessingContext

class CompletionSorterImpl(private val factories: List<ClassifierFactory<LookupElement>>) : CompletionSorter() {
  fun withClassifier(factory: ClassifierFactory<LookupElement>) = CompletionSorterImpl(factories + factory)

  override fun createClassifier() = factories.foldRight<_, Classifier<LookupElement>>(Unsorted) { factory, next ->
    factory.createClassifier(next)
  }

  private object Unsorted : Classifier<LookupElement>(null, "unsorted") {
    override fun classify(source: Iterable<LookupElement>, context: ProcessingContext) = source
    override fun getSortingWeights(items: Iterable<LookupElement>, context: ProcessingContext) =
      emptyList<Pair<LookupElement, Any>>()
  }
}
