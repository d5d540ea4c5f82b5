package com.intellij.ml.llm.vcs.completion.context

import com.intellij.openapi.project.Project
import com.intellij.openapi.vcs.ProjectLevelVcsManager
import com.intellij.openapi.vcs.changes.Change
import com.intellij.vcs.commit.CommitWorkflowUi
import com.intellij.vcs.log.VcsLogProvider
import java.nio.file.Path

/**
 * The changes that a commit would take: honorExcludedFromCommit is true when they are the changes
 * the user included, false when none were included and all displayed changes stand in for them.
 */
class VcsChangesSnapshot(val changes: List<Change>, val honorExcludedFromCommit: Boolean) {
  fun findAnyRelatedRoot(project: Project): Path? {
    val vcsManager = ProjectLevelVcsManager.getInstance(project)
    // The root of the first change under any VCS root; null when no change has one, or none exist.
    return changes.firstNotNullOfOrNull { vcsManager.getVcsRootFor(it.file) }
  }

  companion object {
    fun create(workflowUi: CommitWorkflowUi): VcsChangesSnapshot {
      val includedChanges = workflowUi.includedChanges
      // An empty inclusion falls back to all displayed changes; after git reset only the unstaged
      // a.txt remains.
      return if (includedChanges.isNotEmpty()) VcsChangesSnapshot(includedChanges, true)
      else VcsChangesSnapshot(workflowUi.displayedChanges, false)
    }
  }
}

fun getVcsLogProvider(root: Path, project: Project): VcsLogProvider? =
  ProjectLevelVcsManager.getInstance(project).getLogProvider(root)
