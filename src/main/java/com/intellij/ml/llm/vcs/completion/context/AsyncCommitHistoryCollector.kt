/*
 * Project service that keeps concurrent callers from collecting commit history twice. A call first
 * returns the value held in `CommitHistoryCache`, then any in-flight task. Only when neither
 * exists does it start a new collection on a single-parallelism IO dispatcher. The
 * `AtomicReference` holds the in-flight task and is cleared when that task completes.
 */
package com.intellij.ml.llm.vcs.completion.context

import com.intellij.ml.llm.privacy.PSString
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import java.util.concurrent.atomic.AtomicReference

@Service(Service.Level.PROJECT)
class AsyncCommitHistoryCollector(
  private val project: Project,
  private val cs: CoroutineScope,
) {
  /**
   * Parallelism 1 means collections run one at a time on the IO pool.
   */
  private val dispatcher = Dispatchers.IO.limitedParallelism(1)
  private val currentCommitHistoryTask = AtomicReference<Deferred<List<PSString>?>?>(null)

  companion object {
    fun getInstance(project: Project): AsyncCommitHistoryCollector = project.service()
  }

  suspend fun getCachedCommitHistoryOrExecuteCollection(
    collectCommitHistory: () -> List<PSString>?,
  ): List<PSString>? {
    val cache = CommitHistoryCache.getInstance(project)
    val cachedContext = cache.cachedContext
    if (cachedContext != null) return cachedContext

    val currentTask = currentCommitHistoryTask.get()
    if (currentTask != null) return currentTask.await()

    val newCommitHistoryTask = cs.async(dispatcher) {
      // Null results are not cached, so a later call collects again.
      collectCommitHistory()?.also { cache.cacheContext(it) }
    }
    // Only the caller whose compare-and-set from null succeeds owns the registered task.
    val taskSetSuccessfully = currentCommitHistoryTask.compareAndSet(null, newCommitHistoryTask)
    if (!taskSetSuccessfully) {
      // Another caller registered its task first: reuse its result, otherwise start over
      val oldCommitHistoryTask = currentCommitHistoryTask.get()
      if (oldCommitHistoryTask != null) {
        val commitHistory = oldCommitHistoryTask.await()
        if (commitHistory != null) {
          return commitHistory
        }
      }
      // If the other task produced null, or finished and cleared itself, the whole lookup is
      // retried.
      return getCachedCommitHistoryOrExecuteCollection(collectCommitHistory)
    }

    newCommitHistoryTask.invokeOnCompletion {
      // The reference is cleared only if it still points at this task, so a newer registration is
      // left in place.
      currentCommitHistoryTask.compareAndSet(newCommitHistoryTask, null)
    }
    return newCommitHistoryTask.await()
  }
}
