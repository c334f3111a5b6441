// Example: plays the host IDE's part for one completion call.
package example

import com.intellij.codeInsight.completion.*
import com.intellij.codeInsight.lookup.Lookup
import com.intellij.openapi.components.Application
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.progress.*
import com.intellij.openapi.project.Project
import com.intellij.platform.completion.backend.split.BackendCompletionService
import com.intellij.platform.completion.common.split.RpcCompletionService
import com.intellij.platform.completion.common.split.protocol.*
import com.intellij.platform.completion.common.split.protocol.RpcCompletionResponseEvent.*
import com.intellij.psi.PsiElement
import javax.xml.parsers.DocumentBuilderFactory
import kotlinx.coroutines.flow.asFlow

fun loadContributor(): CompletionContributor {
  val descriptor = Thread.currentThread().contextClassLoader.getResourceAsStream("META-INF/plugin.xml")
  val extension = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(descriptor)
    .getElementsByTagName("completion.contributor").item(0)
  val className = extension.attributes.getNamedItem("implementationClass").nodeValue
  return Class.forName(className).getDeclaredConstructor().newInstance() as CompletionContributor
}

fun main(args: Array<String>) {
  val contributor = loadContributor()
  val project = Project("example")
  val parameters = CompletionParameters(PsiElement(project), Editor(1), CompletionType.BASIC, 1)
  val lookup = Lookup()

  val (ads, items) = args.partition { it.startsWith("ad:") }
  val parts = items.map { it.split("=") }
  val newItems = NewItems(
    parts.mapIndexed { id, part -> RpcCompletionItem(id, part[0]) },
    RpcCompletionListOrder(parts.mapIndexedNotNull { id, part -> part.getOrNull(1)?.let { RpcCompletionItemWeight(id, it.toInt()) } }),
  )
  val events = listOf(newItems) + ads.map { Advertisement(it.removePrefix("ad:")) } + CompletionItemsFinished
  val backend = BackendCompletionService(events.asFlow())
  Application.services[RpcCompletionService::class.java] = backend

  val indicator = ProgressIndicator()
  ProgressManager.runProcess({ contributor.fillCompletionVariants(parameters, CompletionResultSet(lookup)) }, indicator)

  println("Request: ${backend.request}")
  lookup.sortingWeights().forEach { println("Item: ${it.first.getLookupString()}, weight: ${it.second}") }
  lookup.advertisements.forEach { println("Advertisement: $it") }
  indicator.cancel()
}
