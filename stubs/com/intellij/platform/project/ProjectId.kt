// Stand-in for the host IDE platform.
package com.intellij.platform.project

import com.intellij.openapi.project.Project

fun Project.projectId(): String = name
