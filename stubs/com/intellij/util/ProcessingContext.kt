// Stand-in for the host IDE platform.
package com.intellij.util

class ProcessingContext
