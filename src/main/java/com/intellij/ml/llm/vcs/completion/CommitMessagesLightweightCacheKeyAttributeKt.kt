@file:JvmName("CommitMessagesLightweightCacheKeyAttributeKt")

package com.intellij.ml.llm.vcs.completion

import com.intellij.ml.llm.vcs.completion.context.CommitMessagesCloudCompletionInclusionListener
import com.intellij.ml.llm.vcs.completion.context.VcsChangesSnapshot
import com.intellij.openapi.util.Key
import com.intellij.openapi.vcs.changes.Change

/**
 * Keys under which editor user data holds the installed inclusion listener and the latest changes
 * snapshot.
 */
val CHANGES_INCLUSION_LISTENER_INSTALLED_KEY: Key<CommitMessagesCloudCompletionInclusionListener> =
  Key.create<CommitMessagesCloudCompletionInclusionListener>("commit.message.editor.changes.inclusion.listener.installed")
val VCS_CHANGES_SNAPSHOT_KEY: Key<VcsChangesSnapshot> = Key.create<VcsChangesSnapshot>("commit.message.editor.vcs.changes.snapshot")

// Order-independent hash over the changes
fun List<Change>.customHashCode(): Int {
  // Summing makes the hash independent of order, e.g. [a, b] and [b, a] both give 31*(a+b); Int
  // overflow wraps silently.
  return fold(0) { acc, change -> acc + (change.hashCode() * 31) }
}
