/*
 * Builds the context for cloud completion of commit messages. composeFrom looks up the commit
 * workflow UI on the EDT and reads the typed prefix under a read action. It then runs the blocking
 * composeContext under an indicator, which stores the current change selection on the editor and
 * collects the branch, recent commit messages and a unified diff. The resulting context trims the
 * diff to a token budget when it is built, converts to a TextCompleteRequest for the model, and
 * reports its parts as diagnostic items.
 */
package com.intellij.ml.llm.vcs.completion.context

import com.github.difflib.DiffUtils
import com.github.difflib.UnifiedDiffUtils
import com.intellij.ide.DataManager
import com.intellij.ml.inline.completion.execution.MLCompletionContext
import com.intellij.ml.inline.completion.impl.diagnostic.ContextMessage
import com.intellij.ml.inline.completion.impl.diagnostic.DiagnosableContext
import com.intellij.ml.llm.completion.cloud.CloudCompletionRequest
import com.intellij.ml.llm.core.models.api.completion.commitMessages.CommitMessagesContext
import com.intellij.ml.llm.core.models.api.completion.commitMessages.TextCompleteRequest
import com.intellij.ml.llm.privacy.PSString
import com.intellij.ml.llm.privacy.extensions.openapi.DocumentPrivacyWrapper
import com.intellij.ml.llm.privacy.extensions.privacySafe
import com.intellij.ml.llm.tokenizer.TokenizerAccessPointService
import com.intellij.ml.llm.tokenizer.fus.PromptSource
import com.intellij.ml.llm.vcs.completion.CHANGES_INCLUSION_LISTENER_INSTALLED_KEY
import com.intellij.ml.llm.vcs.completion.VCS_CHANGES_SNAPSHOT_KEY
import com.intellij.openapi.application.EDT
import com.intellij.openapi.application.readAction
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.progress.coroutineToIndicator
import com.intellij.openapi.progress.runBlockingCancellable
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.TextRange
import com.intellij.openapi.vcs.VcsDataKeys
import com.intellij.openapi.vcs.changes.Change
import com.intellij.vcs.commit.CommitWorkflowUi
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.jetbrains.annotations.VisibleForTesting
import java.nio.file.Path
import kotlin.time.Duration

/**
 * When cutChangesDiff is not passed, it is computed while the object is constructed by a blocking
 * tokenizer trim of changesDiff. It stays null when there is no diff.
 */
class CommitMessagesCloudCompletionContext(
  val typedPrefix: PSString,
  val branchName: PSString?,
  val lastCommitMessages: List<PSString>,
  val changesDiff: String?,
  override val requestSnapshot: CloudCompletionRequest.Snapshot,
  val cutChangesDiff: String? = changesDiff?.let { cutDiffWithTokenLimit(it) }
) : MLCompletionContext(), DiagnosableContext {

  /**
   * Builds the request sent to the model:
   * 1. Diff is the one trimmed to [DIFF_TOKEN_LIMIT] tokens
   * 2. Last commits messages are taken as is
   * 3. Branch name is taken as is
   */
  fun asCommitMessagesCompleteRequest(): TextCompleteRequest =
    TextCompleteRequest(
      typedPrefix.unwrap(),
      "", // Suffix
      CommitMessagesContext(
        changesDiff = cutChangesDiff.orEmpty(),
        lastCommitMessages = lastCommitMessages.map { it.unwrap() },
        branchName = branchName?.unwrap().orEmpty()
      )
    )

    // Items are added in a fixed order: branch, commit history, full diff, then truncated diff.
    // Absent parts are skipped, and every item has weight 0.
    private fun getCommitMessageContextItems(): List<ContextMessage.Item> {
        val items = mutableListOf<ContextMessage.Item>()
        branchName?.let {
            items.add(ContextMessage.Item(TITLE_BRANCH_NAME, TITLE_BRANCH_NAME,it.unwrap(), 0))
        }

        // List.toString gives the bracketed form, so ["fix a", "add b"] becomes "[fix a, add b]".
        // The item is built even for an empty list but is added only when the list is not empty.
        val contextForCommitHistory = lastCommitMessages.map { it.unwrap() }.toString()
        val contextItemForLastCommitsMessages = ContextMessage.Item(TITLE_COMMIT_HISTORY, TITLE_LAST_COMMIT_MESSAGES, contextForCommitHistory, 0)
        if(lastCommitMessages.isNotEmpty()){
            items.add(contextItemForLastCommitsMessages)
        }
        changesDiff?.let {
            items.add(ContextMessage.Item(TITLE_CHANGES_DIFF, TITLE_CHANGES_DIFF, it, 0))
        }
        cutChangesDiff?.let {
            items.add(ContextMessage.Item(TITLE_CUT_CHANGES_DIFF, TITLE_CUT_CHANGES_DIFF, it, 0))
        }
        return items
    }

  // Used only for diagnostics: the typed prefix fills filePath, prefix and suffix are empty, and
  // the language comes from the request snapshot's language kit.
  override fun provideDiagnosticMessage(timeToAssemble: Duration): ContextMessage =
    ContextMessage(
      timeToAssemble = timeToAssemble,
      filePath = typedPrefix.unwrap(),
      prefix = "",
      suffix = "",
      language = requestSnapshot.languageKit.languageSettings.language,
      contextItems = getCommitMessageContextItems(),
    )

  companion object {
    private const val TITLE_BRANCH_NAME = "Branch name"
    private const val TITLE_COMMIT_HISTORY = "Commit history"
    private const val TITLE_LAST_COMMIT_MESSAGES = "Last commit messages"
    private const val TITLE_CHANGES_DIFF = "Changes diff"
    private const val TITLE_CUT_CHANGES_DIFF = "Changes diff (truncated)"

    // runBlockingCancellable blocks the calling thread until the trim finishes. Because the
    // constructor default calls this, building a context can block.
    private fun cutDiffWithTokenLimit(diff: String) = runBlockingCancellable {
      val tokenizer = TokenizerAccessPointService.getInstance().getTokenizer()
      tokenizer.trim(diff, DIFF_TOKEN_LIMIT, PromptSource.COMMIT_MESSAGE_COMPLETION)
    }

    @VisibleForTesting
    const val DIFF_TOKEN_LIMIT = 7500

    /**
     * Extracts the typed prefix from the [text], which is being typed at [offset]
     */
    internal fun extractTypedPrefix(text: String, offset: Int): String? = when {
      // Example: for "fix bug" with the caret at offset 7, the prefix is the whole text.
      offset == text.length -> text // all text is the typed prefix
      // Example: for "fix bug)" with the caret at offset 7, text[7] is ')', so the prefix is "fix
      // bug". With the caret at offset 3, the result is null and no context is built.
      offset == text.length - 1 && text[offset] in ")]}'`\"" -> text.substring(0, offset) // only a closing character is left after the caret
      else -> null // other text is left after the caret
    }

    @VisibleForTesting
    suspend fun extractTypedPrefixFromDocument(document: DocumentPrivacyWrapper, editor: Editor): PSString? = readAction {
      // The caret offset and the text are read in one read action, so the offset matches the text.
      val offset = editor.caretModel.offset
      val text = document.text.unwrap()
      // The prefix is read again from the privacy wrapper over 0 until its length, so the result
      // stays a PSString.
      extractTypedPrefix(text, offset)?.let { typedPrefix ->
        document.getText(TextRange(0, typedPrefix.length))
      }
    }

    // Returns null when the editor has no commit workflow UI or when text other than a single
    // closing character follows the caret.
    suspend fun composeFrom(request: CloudCompletionRequest): CommitMessagesCloudCompletionContext? {
      val snapshot = request.snapshot()
      val workflowUi = getWorkflowUi(request) ?: return null
      val project = request.project
      val editor = request.parameters.editor
      val document = editor.document.privacySafe(project)
      val typedPrefix = extractTypedPrefixFromDocument(document, editor) ?: return null

      // coroutineToIndicator runs the blocking composeContext with a progress indicator tied to
      // this coroutine's cancellation.
      return coroutineToIndicator {
        composeContext(
          editor = editor,
          workflowUi = workflowUi,
          project = project,
          typedPrefix = typedPrefix,
          snapshot = snapshot
        )
      }
    }

    private const val COMMIT_HISTORY_SIZE = 10

    /**
     * Blocking: keeps the editor's changes snapshot in step with the workflow UI, then collects the
     * branch, the recent commit messages and the unified diff of the snapshot's changes.
     */
    fun composeContext(
      editor: Editor,
      workflowUi: CommitWorkflowUi,
      project: Project,
      typedPrefix: PSString,
      snapshot: CloudCompletionRequest.Snapshot,
    ): CommitMessagesCloudCompletionContext {
      // The user-data key stores the listener and marks that it is installed, so only one
      // inclusion listener is added per editor.
      if (editor.getUserData(CHANGES_INCLUSION_LISTENER_INSTALLED_KEY) == null) {
        val listener = CommitMessagesCloudCompletionInclusionListener(editor, workflowUi)
        workflowUi.addInclusionListener(listener)
        editor.putUserData(CHANGES_INCLUSION_LISTENER_INSTALLED_KEY, listener)
      }
      // A fresh snapshot is taken on every call and replaces the one stored on the editor.
      val changesSnapshot = VcsChangesSnapshot.create(workflowUi)
      editor.putUserData(VCS_CHANGES_SNAPSHOT_KEY, changesSnapshot)

      // Without a related root there is no log provider, so the branch is null, the commit list is
      // empty and diff paths are not relativized.
      val root = changesSnapshot.findAnyRelatedRoot(project)
      val logProvider = root?.let { getVcsLogProvider(it, project) }
      val branchName = logProvider?.getCurrentBranch(root)?.let { PSString(it) }
      val lastCommitMessages = logProvider?.let { provider ->
        runBlockingCancellable {
          // A cached history is used when one is available; otherwise the messages are collected.
          // A null result becomes an empty list through orEmpty.
          AsyncCommitHistoryCollector.getInstance(project).getCachedCommitHistoryOrExecuteCollection {
            provider.readRecentCommitMessages(root, COMMIT_HISTORY_SIZE)?.map { PSString(it) }
          }
        }
      }
      return CommitMessagesCloudCompletionContext(
        typedPrefix, branchName, lastCommitMessages.orEmpty(), unifiedDiff(changesSnapshot.changes, root), snapshot)
    }

    private fun unifiedDiff(changes: List<Change>, root: Path?): String? {
      // No changes means a null diff, which leaves the diff items out of diagnostics and sends an
      // empty diff string.
      if (changes.isEmpty()) return null
      return changes.flatMap { change ->
        val path = root?.relativize(change.file) ?: change.file
        // Missing before content gives an empty list, so the whole file shows as added. Missing
        // after content shows every line as removed.
        val before = change.beforeContent?.lines().orEmpty()
        val after = change.afterContent?.lines().orEmpty()
        // Headers use git-style prefixes, for example "a/src/Foo.kt" and "b/src/Foo.kt", with 3
        // context lines around each hunk.
        UnifiedDiffUtils.generateUnifiedDiff("a/$path", "b/$path", before, DiffUtils.diff(before, after), 3)
      }.joinToString("\n")
    }

    private suspend fun getWorkflowUi(request: CloudCompletionRequest): CommitWorkflowUi? {
      // The data context is read from the editor component on the EDT.
      return withContext(Dispatchers.EDT) {
        val dataContext = DataManager.getInstance().getDataContext(request.parameters.editor.component)
        dataContext.getData(VcsDataKeys.COMMIT_WORKFLOW_UI)
      }
    }
  }
}
