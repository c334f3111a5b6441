// Stand-in for the host IDE platform.
package com.intellij.codeInsight.completion

import com.intellij.codeInsight.completion.impl.CompletionSorterImpl
import com.intellij.codeInsight.lookup.*
import com.intellij.openapi.editor.Editor
import com.intellij.psi.PsiElement

enum class CompletionType { BASIC }

class CompletionParameters(val position: PsiElement, val editor: Editor, val completionType: CompletionType, val invocationCount: Int)

abstract class CompletionSorter {
  abstract fun createClassifier(): Classifier<LookupElement>

  companion object {
    fun emptySorter(): CompletionSorter = CompletionSorterImpl(emptyList())
  }
}

class CompletionResultSet(private val lookup: Lookup, private val sorter: CompletionSorter = CompletionSorter.emptySorter()) {
  fun withRelevanceSorter(sorter: CompletionSorter) = CompletionResultSet(lookup, sorter)
  fun addAllElements(elements: Iterable<LookupElement>) = lookup.addItems(elements, sorter)
  fun addLookupAdvertisement(text: String) = lookup.advertisements.add(text)
}

abstract class CompletionContributor {
  /**
   * This default body is empty, unlike the platform's, which runs the providers registered through
   * extend.
   */
  open fun fillCompletionVariants(parameters: CompletionParameters, result: CompletionResultSet) {}
}
