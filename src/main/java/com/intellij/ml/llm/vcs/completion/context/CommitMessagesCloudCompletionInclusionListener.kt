package com.intellij.ml.llm.vcs.completion.context

import com.intellij.ml.llm.vcs.completion.VCS_CHANGES_SNAPSHOT_KEY
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.vcs.changes.InclusionListener
import com.intellij.vcs.commit.CommitWorkflowUi

/**
 * Keeps the editor's changes snapshot in step with what the user includes in the commit, so the
 * cache key follows it.
 */
class CommitMessagesCloudCompletionInclusionListener(
  private val editor: Editor,
  private val workflowUi: CommitWorkflowUi,
) : InclusionListener {
  override fun inclusionChanged() {
    // Each inclusion change replaces the snapshot outright; after including a.txt the tests see
    // three changes.
    editor.putUserData(VCS_CHANGES_SNAPSHOT_KEY, VcsChangesSnapshot.create(workflowUi))
  }
}
