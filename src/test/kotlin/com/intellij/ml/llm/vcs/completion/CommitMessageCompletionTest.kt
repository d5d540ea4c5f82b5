/*
 * Drives the commit-message client end to end against a real git repository in a temporary
 * directory. The lazy editor builds that repository on first use, request() writes a text and
 * caret into an editor, and the tests check the contexts, proposals, caches and cache keys that
 * follow. Project, workflow UI and editor are lazy because JUnit sets root only after constructing
 * the instance; each test gets its own project, disposed afterwards.
 */
package com.intellij.ml.llm.vcs.completion

import com.intellij.codeInsight.inline.completion.InlineCompletionRequest
import com.intellij.codeInsight.inline.completion.editor.InlineCompletionEditorType
import com.intellij.ide.DataManager
import com.intellij.ml.inline.completion.impl.StreamingProposal
import com.intellij.ml.llm.completion.cloud.CloudCompletionRequest
import com.intellij.ml.llm.core.models.api.completion.commitMessages.CommitMessagesContext
import com.intellij.ml.llm.privacy.PSString
import com.intellij.ml.llm.vcs.completion.context.AsyncCommitHistoryCollector
import com.intellij.ml.llm.vcs.completion.context.CommitMessagesCloudCompletionContext
import com.intellij.ml.llm.vcs.completion.context.VcsChangesSnapshot
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.openapi.vcs.VcsDataKeys
import com.intellij.openapi.vcs.git
import com.intellij.vcs.commit.CommitWorkflowUi
import com.knuddels.jtokkit.Encodings
import com.knuddels.jtokkit.api.EncodingType
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.flow.single
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.*
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Files
import java.nio.file.Path
import java.util.concurrent.atomic.AtomicInteger
import kotlin.time.Duration

/** Jobs that run on a git repository: two commits, then two staged new files and an unstaged change. */
class CommitMessageCompletionTest {
  @TempDir
  lateinit var root: Path
  private val project by lazy { Project(root.toString()) }
  private val kit = CommitMessagesCloudCompletionKit()
  private val workflowUi by lazy { CommitWorkflowUi(root) }
  /**
   * First access makes two commits on a.txt, stages the new files b.txt and c.txt, and leaves
   * a.txt modified but unstaged. So two changes are staged, and the newest message is the parser
   * fix.
   */
  private val editor by lazy {
    commit("a.txt", "one\n", "Add commit history cache")
    commit("a.txt", "two\n", "Fix the parser crash on empty input")
    Files.writeString(root.resolve("b.txt"), "staged\n")
    Files.writeString(root.resolve("c.txt"), "also staged\n")
    git(root, "add", "b.txt", "c.txt")
    Files.writeString(root.resolve("a.txt"), "three\n")
    Editor(project).also {
      it.putUserData(InlineCompletionEditorType.KEY, InlineCompletionEditorType.COMMIT_MESSAGES)
      DataManager.getInstance().registerData(it.component, VcsDataKeys.COMMIT_WORKFLOW_UI, workflowUi)
    }
  }

  private fun commit(file: String, content: String, message: String) {
    // Initializes the repository on the first commit only, on branch main, which the branch-name
    // assertion expects. A null from rev-parse is taken as no repository yet.
    if (git(root, "rev-parse", "--git-dir") == null) git(root, "init", "-q", "-b", "main")
    Files.writeString(root.resolve(file), content)
    git(root, "add", file)
    git(root, "-c", "user.name=Test", "-c", "user.email=test@example.com", "commit", "-q", "-m", message)
  }

  /**
   * Overwrites the target editor's document and caret, so each call replaces the previous
   * request's state; the caret defaults to the end.
   */
  private fun request(text: String, caret: Int = text.length, target: Editor = editor): CloudCompletionRequest {
    target.document.text = text
    target.caretModel.offset = caret
    return CloudCompletionRequest(project, InlineCompletionRequest(target), kit)
  }

  /**
   * Fails on a null context. Gives null unless there is exactly one variant, and single() throws
   * unless its flow yields exactly one item.
   */
  private suspend fun complete(text: String): StreamingProposal.Data? {
    val context = CommitMessagesClient.composeContext(request(text))!!
    return CommitMessagesClient.getVariants(context).singleOrNull()?.flow?.single()
  }

  @AfterEach
  fun dispose() = project.dispose()

  @Test
  fun `a commit-message editor gets a completion built from the branch, history and staged diff`() = runBlocking {
    val strategy = CommitMessagesClientSelectionStrategy()
    val request = request("Add com")
    assertTrue(strategy.isApplicable(request, emptyList()))
    assertSame(CommitMessagesClient, strategy.resolveClient(request, emptyList()))
    assertFalse(strategy.isApplicable(request("Add com", target = Editor(project)), emptyList()))

    val context = CommitMessagesClient.composeContext(request)!!
    val sent = context.asCommitMessagesCompleteRequest().context as CommitMessagesContext
    assertEquals("Add com", context.typedPrefix.unwrap())
    assertEquals("main", sent.branchName)
    // History comes newest first. The diff holds the staged b.txt and c.txt but not the unstaged
    // change to a.txt.
    assertEquals(listOf("Fix the parser crash on empty input", "Add commit history cache"), sent.lastCommitMessages)
    assertTrue("+staged" in sent.changesDiff && "+also staged" in sent.changesDiff && "three" !in sent.changesDiff)

    val proposal = CommitMessagesClient.getVariants(context).single().flow.single()
    assertEquals("mit ", proposal.text)
    assertNotNull(proposal.details)
  }

  @Test
  fun `a longer prefix of the same message is answered from the chunk cache, a null response caches nothing`() = runBlocking {
    // The first call fills the chunk cache; the longer prefix 'Fix the pa' is then served from it,
    // with null details.
    assertNotNull(complete("Fix")!!.details)
    val cached = complete("Fix the pa")!!
    assertEquals("rser ", cached.text)
    assertNull(cached.details)

    // A prefix that gets no proposal leaves nothing cached for its request.
    assertNull(complete("Nothing like it"))
    val request = CommitMessagesClient.composeContext(request("Nothing like it"))!!.asCommitMessagesCompleteRequest()
    assertNull(CommitMessagesChunksCache.getInstance(project).getCached(request))
  }

  @Test
  fun `the typed prefix ends at the caret, past one closer at most, and needs the commit workflow UI`() = runBlocking {
    // Caret 6 in 'fix(ui)' leaves a single ')' after it, which is allowed, and the prefix stops at
    // the caret. Caret 3 in 'fix ui' leaves ' ui' and caret 4 in 'fix()x' leaves ')x', so both are
    // declined, as is an editor with no workflow UI.
    assertEquals("fix(ui", CommitMessagesClient.composeContext(request("fix(ui)", 6))!!.typedPrefix.unwrap())
    assertNull(CommitMessagesClient.composeContext(request("fix ui", 3)))
    assertNull(CommitMessagesClient.composeContext(request("fix()x", 4)))
    assertNull(CommitMessagesClient.composeContext(request("fix", target = Editor(project))))
  }

  @Test
  fun `history is collected once for concurrent callers, cached, and collected again after a null`() = runBlocking {
    val collector = AsyncCommitHistoryCollector.getInstance(project)
    val calls = AtomicInteger()
    val history = listOf(PSString("message"))
    // The first collection yields null; later ones yield the history after 100 ms, long enough for
    // the three concurrent callers to overlap.
    val collect = { if (calls.incrementAndGet() == 1) null else history.also { Thread.sleep(100) } }
    assertNull(collector.getCachedCommitHistoryOrExecuteCollection(collect))
    // A null isn't cached, so these callers collect again, but only once between them. The next
    // call is served from the cache, leaving the count at 2.
    assertEquals(List(3) { history }, List(3) { async { collector.getCachedCommitHistoryOrExecuteCollection(collect) } }.awaitAll())
    assertEquals(history, collector.getCachedCommitHistoryOrExecuteCollection(collect))
    assertEquals(2, calls.get())
  }

  @Test
  fun `the cache key hashes branch, changes in any order and the exclusion flag, and follows inclusion`() = runBlocking {
    val attribute = CommitMessagesLightweightCacheKeyAttribute()
    // No snapshot exists until composeContext stores one under VCS_CHANGES_SNAPSHOT_KEY, so there
    // is no key yet.
    assertNull(attribute.calculateEditorHash(editor))
    CommitMessagesClient.composeContext(request("Add"))
    val staged = editor.getUserData(VCS_CHANGES_SNAPSHOT_KEY)!!
    val hash = attribute.calculateEditorHash(editor)!!
    assertEquals(2, staged.changes.size)
    assertTrue(attribute.isApplicable(editor))

    // The same changes reversed keep the hash. Flipping honorExcludedFromCommit changes it, and an
    // empty change list gives no key.
    editor.putUserData(VCS_CHANGES_SNAPSHOT_KEY, VcsChangesSnapshot(staged.changes.reversed(), true))
    assertEquals(hash, attribute.calculateEditorHash(editor))
    editor.putUserData(VCS_CHANGES_SNAPSHOT_KEY, VcsChangesSnapshot(staged.changes, false))
    assertNotEquals(hash, attribute.calculateEditorHash(editor))
    editor.putUserData(VCS_CHANGES_SNAPSHOT_KEY, VcsChangesSnapshot(emptyList(), true))
    assertNull(attribute.calculateEditorHash(editor))

    editor.putUserData(VCS_CHANGES_SNAPSHOT_KEY, staged)
    // Switching the branch changes the hash even with the same snapshot.
    git(root, "checkout", "-q", "-b", "other")
    assertNotEquals(hash, attribute.calculateEditorHash(editor))

    // Including a.txt replaces the snapshot with one of three changes.
    workflowUi.include("a.txt")
    assertEquals(3, editor.getUserData(VCS_CHANGES_SNAPSHOT_KEY)!!.changes.size)
  }

  @Test
  fun `without included changes all displayed changes are taken`() = runBlocking {
    // Touched only to build the repository. The reset then unstages b.txt and c.txt, leaving
    // nothing included and a.txt as the only displayed change.
    editor
    git(root, "reset", "-q")
    val snapshot = VcsChangesSnapshot.create(workflowUi)
    assertFalse(snapshot.honorExcludedFromCommit)
    assertEquals(listOf(root.resolve("a.txt")), snapshot.changes.map { it.file })
  }

  @Test
  fun `the diff is trimmed to the token limit and diagnostics list the parts that are there, in order`() {
    val snapshot = CloudCompletionRequest.Snapshot(project, kit)
    // 3000 copies of one line, which the test expects to be cut. The sent diff must be a prefix
    // holding exactly the limit in cl100k_base tokens.
    val diff = "+ line of a long diff\n".repeat(3000)
    val context = CommitMessagesCloudCompletionContext(PSString("Fix"), PSString("main"), listOf(PSString("a")), diff, snapshot)
    val cut = (context.asCommitMessagesCompleteRequest().context as CommitMessagesContext).changesDiff
    val encoding = Encodings.newDefaultEncodingRegistry().getEncoding(EncodingType.CL100K_BASE)
    assertEquals(CommitMessagesCloudCompletionContext.DIFF_TOKEN_LIMIT, encoding.countTokens(cut))
    assertTrue(diff.startsWith(cut))

    fun titles(context: CommitMessagesCloudCompletionContext) =
      context.provideDiagnosticMessage(Duration.ZERO).contextItems.map { it.title }
    // A cut diff adds a truncation item after the diff itself. A null branch, empty history and
    // null diff give no items at all.
    assertEquals(listOf("Branch name", "Last commit messages", "Changes diff", "Changes diff (truncated)"), titles(context))
    assertEquals(emptyList<String>(), titles(CommitMessagesCloudCompletionContext(PSString("Fix"), null, emptyList(), null, snapshot)))
  }
}
