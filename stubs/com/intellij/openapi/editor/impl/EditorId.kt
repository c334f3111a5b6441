// Stand-in for the host IDE platform.
package com.intellij.openapi.editor.impl

import com.intellij.openapi.editor.Editor

fun Editor.editorId(): Int = id
