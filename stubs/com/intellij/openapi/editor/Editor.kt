// Stand-in for the host IDE platform.
package com.intellij.openapi.editor

import com.jetbrains.rdclient.document.EditorSynchronizer

class Editor(val id: Int, val synchronizer: EditorSynchronizer? = null)
