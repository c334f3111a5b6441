/*
 * Shared logger for missing orders and weights in split completion.
 */
package com.intellij.platform.completion.frontend.split

import com.intellij.openapi.diagnostic.Logger

val fcLogger: Logger = Logger.getInstance("#com.intellij.platform.completion.frontend.split")
