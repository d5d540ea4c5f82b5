// Stand-in for the completion framework's language of commit messages.
package com.intellij.fullLine.vcs

import com.intellij.lang.Language

object CommitMessageFakeLanguage : Language("fake_commit_message")
