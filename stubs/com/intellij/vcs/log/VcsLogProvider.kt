// Stand-in for the IDE host's log provider of a repository, backed by the `git` command.
package com.intellij.vcs.log

import com.intellij.openapi.vcs.git
import java.nio.file.Path

class VcsLogProvider {
  /** Null on a detached HEAD. */
  fun getCurrentBranch(root: Path): String? = git(root, "symbolic-ref", "--short", "-q", "HEAD")?.trim()

  /** The subjects of the last [count] commits, newest first; null when git fails. */
  fun readRecentCommitMessages(root: Path, count: Int): List<String>? =
    git(root, "log", "-n", count.toString(), "--format=%s")?.lines()?.filter { it.isNotEmpty() }
}
