// Stand-in for the host IDE platform.
package com.intellij.psi

import com.intellij.openapi.project.Project

class PsiElement(val project: Project)
