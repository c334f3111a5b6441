// Stand-in for the host IDE platform.
package com.jetbrains.rdclient.document

import com.intellij.openapi.editor.Editor

class EditorSynchronizer(val version: Any)

val Editor.editorSynchronizer: EditorSynchronizer?
  get() = synchronizer
