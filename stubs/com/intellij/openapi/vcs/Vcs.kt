// Stand-in for the IDE host's VCS layer, backed by the `git` command: the VCS manager's root lookup
// and log providers, and the data key of the commit workflow UI.
package com.intellij.openapi.vcs

import com.intellij.openapi.actionSystem.DataKey
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import com.intellij.vcs.commit.CommitWorkflowUi
import com.intellij.vcs.log.VcsLogProvider
import java.nio.file.Files
import java.nio.file.Path

object VcsDataKeys {
  val COMMIT_WORKFLOW_UI = DataKey<CommitWorkflowUi>("COMMIT_WORKFLOW_UI")
}

class ProjectLevelVcsManager {
  fun getVcsRootFor(file: Path): Path? {
    val directory = generateSequence(file) { it.parent }.firstOrNull { Files.isDirectory(it) } ?: return null
    return git(directory, "rev-parse", "--show-toplevel")?.trim()?.let { Path.of(it) }
  }

  fun getLogProvider(root: Path): VcsLogProvider? = if (Files.exists(root.resolve(".git"))) VcsLogProvider() else null

  companion object {
    fun getInstance(project: Project): ProjectLevelVcsManager = project.service()
  }
}

/** Runs git in [directory]; its output, or null when git fails. */
fun git(directory: Path, vararg args: String): String? {
  val process = ProcessBuilder(listOf("git", "-C", directory.toString()) + args)
    .redirectError(ProcessBuilder.Redirect.DISCARD).start()
  val output = process.inputStream.bufferedReader().readText()
  return output.takeIf { process.waitFor() == 0 }
}
