// Stand-in for the IDE host's change of a file (equal, and hashed, by path and contents) and its
// inclusion listener.
package com.intellij.openapi.vcs.changes

import java.nio.file.Path

data class Change(val file: Path, val beforeContent: String?, val afterContent: String?)

fun interface InclusionListener {
  fun inclusionChanged()
}
