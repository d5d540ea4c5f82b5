// Stand-in for the completion framework's caches and its editor attributes of cache keys.
package com.intellij.ml.inline.completion.impl.cache

import com.github.benmanes.caffeine.cache.Cache
import com.github.benmanes.caffeine.cache.Caffeine
import com.intellij.openapi.editor.Editor
import java.util.concurrent.TimeUnit

object Caching {
  fun <K : Any, V : Any> default(size: Long, ttlMinutes: Long): Cache<K, V> =
    Caffeine.newBuilder().maximumSize(size).expireAfterWrite(ttlMinutes, TimeUnit.MINUTES).build()
}

interface LightweightCacheKeyEditorAttribute {
  fun isApplicable(editor: Editor): Boolean

  fun calculateEditorHash(editor: Editor): Int?
}
