/*
 * Keeps one project's last commit-history context as a service; it is null until cacheContext
 * first stores a list.
 */
package com.intellij.ml.llm.vcs.completion.context

import com.intellij.ml.llm.privacy.PSString
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project

@Service(Service.Level.PROJECT)
class CommitHistoryCache {
  /**
   * Volatile so that readers on other threads see the newest list.
   */
  @Volatile
  var cachedContext: List<PSString>? = null
    private set

  fun cacheContext(context: List<PSString>) {
    cachedContext = context
  }

  companion object {
    fun getInstance(project: Project): CommitHistoryCache = project.service()
  }
}
