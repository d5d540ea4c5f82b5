// Stand-in for the IDE host's commit workflow UI, backed by the `git` command: the included changes
// are the staged ones, the displayed changes all changes against HEAD.
package com.intellij.vcs.commit

import com.intellij.openapi.vcs.changes.Change
import com.intellij.openapi.vcs.changes.InclusionListener
import com.intellij.openapi.vcs.git
import java.nio.file.Files
import java.nio.file.Path
import java.util.concurrent.CopyOnWriteArrayList

class CommitWorkflowUi(private val root: Path) {
  private val inclusionListeners = CopyOnWriteArrayList<InclusionListener>()

  val includedChanges: List<Change>
    get() = changes("--cached") { git(root, "show", ":$it") }

  val displayedChanges: List<Change>
    get() = changes("HEAD") { path -> root.resolve(path).takeIf { Files.exists(it) }?.let { Files.readString(it) } }

  fun addInclusionListener(listener: InclusionListener) {
    inclusionListeners += listener
  }

  /** The user includes [paths] in the commit. */
  fun include(vararg paths: String) {
    git(root, "add", "--", *paths)
    inclusionListeners.forEach { it.inclusionChanged() }
  }

  private fun changes(against: String, afterContent: (String) -> String?): List<Change> =
    git(root, "diff", "--name-only", "--no-renames", against).orEmpty().lines().filter { it.isNotEmpty() }
      .map { Change(root.resolve(it), git(root, "show", "HEAD:$it"), afterContent(it)) }
}
