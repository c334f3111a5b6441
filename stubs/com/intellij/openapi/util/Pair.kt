// Stand-in for the host IDE platform.
package com.intellij.openapi.util

class Pair<A, B>(val first: A, val second: B)
