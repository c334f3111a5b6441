// Stand-in for the host IDE platform.
package com.intellij.codeInsight.lookup

import com.intellij.codeInsight.completion.CompletionSorter
import com.intellij.openapi.util.Pair
import com.intellij.util.ProcessingContext
import java.util.concurrent.CopyOnWriteArrayList

abstract class LookupElement {
  abstract fun getLookupString(): String
}

abstract class Classifier<T>(protected val next: Classifier<T>?, val name: String) {
  abstract fun classify(source: Iterable<T>, context: ProcessingContext): Iterable<T>
  abstract fun getSortingWeights(items: Iterable<T>, context: ProcessingContext): List<Pair<T, Any>>
}

abstract class ClassifierFactory<T>(val id: String) {
  abstract fun createClassifier(next: Classifier<T>): Classifier<T>
}

/** The shown list: its items with their sorter, and its advertisements. */
class Lookup {
  val items = CopyOnWriteArrayList<LookupElement>()
  val advertisements = CopyOnWriteArrayList<String>()
  @Volatile
  var sorter = CompletionSorter.emptySorter()

  fun addItems(elements: Iterable<LookupElement>, sorter: CompletionSorter) {
    // Here every item is arranged by the last sorter passed in, whereas the platform's arranger
    // keeps each item with the sorter it was added under.
    this.sorter = sorter
    items.addAll(elements)
  }

  fun arrangedItems() = sorter.createClassifier().classify(items, ProcessingContext()).toList()

  fun sortingWeights() = sorter.createClassifier().getSortingWeights(arrangedItems(), ProcessingContext())
}
