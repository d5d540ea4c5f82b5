/*
 * Builds a cache-key hash for inline completion in commit message editors from VCS data stored on
 * the editor. `isApplicable` limits the attribute to commit message editors, and
 * `calculateEditorHash` reads the `VcsChangesSnapshot` stored under `VCS_CHANGES_SNAPSHOT_KEY`. It
 * then combines the current branch of a related root, an order-independent hash of the changes and
 * the exclusion flag into a single string hash.
 */
package com.intellij.ml.llm.vcs.completion

import com.intellij.codeInsight.inline.completion.editor.InlineCompletionEditorType
import com.intellij.ml.inline.completion.impl.cache.LightweightCacheKeyEditorAttribute
import com.intellij.ml.llm.vcs.completion.context.CommitMessagesCloudCompletionInclusionListener
import com.intellij.ml.llm.vcs.completion.context.VcsChangesSnapshot
import com.intellij.ml.llm.vcs.completion.context.getVcsLogProvider
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.util.Key
import com.intellij.openapi.util.text.Strings
import com.intellij.openapi.vcs.changes.Change

class CommitMessagesLightweightCacheKeyAttribute : LightweightCacheKeyEditorAttribute {
  override fun isApplicable(editor: Editor): Boolean {
    return InlineCompletionEditorType.get(editor) == InlineCompletionEditorType.COMMIT_MESSAGES
  }

  override fun calculateEditorHash(editor: Editor): Int? {
    val project = editor.project ?: return null
    val vcsChanges = editor.getUserData(VCS_CHANGES_SNAPSHOT_KEY) ?: return null
    val root = vcsChanges.findAnyRelatedRoot(project)
    val vcsProvider = root?.let { getVcsLogProvider(it, project) }
    val branchName = root?.let { vcsProvider?.getCurrentBranch(it) }
    val changes = vcsChanges.changes
    // No key is produced when there is neither a branch name nor any change, since the hash would
    // carry nothing.
    if (branchName.isNullOrEmpty() && changes.isEmpty()) return null

    // The parts are joined with "|", for example "main|93|true", so the same branch, changes and
    // flag always give the same string.
    val dataForHash = buildString {
      append(branchName ?: "")
      append("|")
      append(changes.customHashCode())
      append("|")
      append(vcsChanges.honorExcludedFromCommit)
    }
    return Strings.stringHashCode(dataForHash)
  }
}

val CHANGES_INCLUSION_LISTENER_INSTALLED_KEY: Key<CommitMessagesCloudCompletionInclusionListener> =
  Key.create<CommitMessagesCloudCompletionInclusionListener>("commit.message.editor.changes.inclusion.listener.installed")
val VCS_CHANGES_SNAPSHOT_KEY: Key<VcsChangesSnapshot> = Key.create<VcsChangesSnapshot>("commit.message.editor.vcs.changes.snapshot")

// Order-independent hash over the changes
fun List<Change>.customHashCode(): Int {
  // Addition is commutative, so changes with hashes 1 and 2 give 31 + 62 = 93 in either order. A
  // duplicate change counts twice, and overflow wraps silently.
  return fold(0) { acc, change -> acc + (change.hashCode() * 31) }
}
