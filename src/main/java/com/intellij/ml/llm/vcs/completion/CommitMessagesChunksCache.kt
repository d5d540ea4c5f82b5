/*
 * Caches completion chunks for commit message requests, per project, in a small cache with a
 * two-minute TTL. Later requests with the same diff, history, branch and suffix can then be served
 * while the user keeps typing. Each key holds up to five entries, one per prefix, with the longest
 * first. Lookups walk each entry's chunks against the new prefix.
 */
package com.intellij.ml.llm.vcs.completion

import com.github.benmanes.caffeine.cache.Cache
import com.intellij.ml.inline.completion.impl.cache.Caching
import com.intellij.ml.llm.core.models.api.completion.commitMessages.CommitMessagesContext
import com.intellij.ml.llm.core.models.api.completion.commitMessages.TextCompleteRequest
import com.intellij.ml.llm.core.models.api.completion.commitMessages.TextCompleteResponse
import com.intellij.openapi.Disposable
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import kotlin.time.Duration.Companion.minutes

@Service(Service.Level.PROJECT)
internal class CommitMessagesChunksCache : Disposable {
  /**
   * The typed prefix is left out of the key, so requests that differ only in typed text share
   * entries.
   */
  private data class RequestKey(
    val diff: String,
    val history: List<String>,
    val branch: String?,
    val suffix: String?
  )

  private val cache: Cache<RequestKey, List<Entry>> = Caching.default<RequestKey, List<Entry>>(CACHE_SIZE, CACHE_TTL.inWholeMinutes)

  private data class Entry(val prefix: String, val chunks: List<String>) {
    // Walks the cached chunks past the part of the prefix typed since this entry was stored
    // and returns what is left of the chunk the user is currently in.
    fun getCached(prefix: String): String? {
      if (!prefix.startsWith(this.prefix)) return null
      var unmatchedPrefix = prefix.removePrefix(this.prefix)
      // Example: entry prefix "Fix" with chunks [" bug", " in parser"] and typed text "Fix bu"
      // leave " bu" unmatched, which is only part of " bug", so "g" is returned.
      chunks.forEach {
        if (unmatchedPrefix.isEmpty()) return it
        if (unmatchedPrefix.startsWith(it)) {
          unmatchedPrefix = unmatchedPrefix.removePrefix(it)
        }
        else {
          return it.takeIf { it.startsWith(unmatchedPrefix) }?.removePrefix(unmatchedPrefix)
        }
      }
      return null
    }
  }

  fun getCached(request: TextCompleteRequest): String? {
    val key = buildRequestKey(request) ?: return null
    val cached = cache.getIfPresent(key) ?: return null
    // Entries are sorted longest prefix first, so the closest stored prefix is tried first.
    return cached.firstNotNullOfOrNull { entry -> entry.getCached(request.prefix) }
  }

  fun cache(request: TextCompleteRequest, response: TextCompleteResponse?) {
    val key = buildRequestKey(request) ?: return
    val chunks = response?.chunks.orEmpty()
    // Null or empty responses are not stored, so they never displace earlier entries.
    if (chunks.isEmpty()) return

    val newEntry = Entry(request.prefix, chunks)
    val existing = cache.getIfPresent(key).orEmpty()
      .filterNot { it.prefix == request.prefix }

    // The new entry replaces one with the same prefix, and entries beyond five with the shortest
    // prefixes are dropped.
    val entries = (listOf(newEntry) + existing)
      .sortedByDescending { it.prefix.length }
      .take(MAX_ENTRIES_PER_KEY)

    cache.put(key, entries)
  }

  override fun dispose() {
    cache.invalidateAll()
  }

  companion object {
    private const val MAX_ENTRIES_PER_KEY = 5
    private const val CACHE_SIZE = 30L

    private val CACHE_TTL = 2.minutes

    fun getInstance(project: Project): CommitMessagesChunksCache = project.service()

    private fun buildRequestKey(request: TextCompleteRequest): RequestKey? {
      // Only commit message contexts yield a key; for any other context, lookups miss and nothing
      // is stored.
      val context = request.context as? CommitMessagesContext ?: return null
      return RequestKey(
        diff = context.changesDiff,
        history = context.lastCommitMessages.orEmpty(),
        branch = context.branchName,
        suffix = request.suffix,
      )
    }
  }
}
