// Stand-in for the host IDE platform.
package com.intellij.openapi.diagnostic

class Logger(private val category: String) {
  fun info(message: String) = System.err.println("INFO [$category] $message")
  fun error(message: String) = System.err.println("ERROR [$category] $message")
  /**
   * Trace always prints here, while the platform's logger drops trace unless that level is
   * enabled.
   */
  fun trace(message: String) = System.err.println("TRACE [$category] $message")

  companion object {
    fun getInstance(category: String) = Logger(category)
  }
}
