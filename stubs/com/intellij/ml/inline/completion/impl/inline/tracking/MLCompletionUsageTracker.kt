// Stand-in for the completion framework's usage tracker: counts per language id, which the host
// changes as the user accepts and trims suggestions.
package com.intellij.ml.inline.completion.impl.inline.tracking

import java.util.concurrent.ConcurrentHashMap

class MLCompletionUsageTracker {
  @Volatile var acceptedSuggestions = 0
  @Volatile var consecutiveImmediateSuggestionTrimsAfterAccept = 0

  companion object {
    private val trackers = ConcurrentHashMap<String, MLCompletionUsageTracker>()

    fun getOrCreate(id: String): MLCompletionUsageTracker = trackers.computeIfAbsent(id) { MLCompletionUsageTracker() }
  }
}
