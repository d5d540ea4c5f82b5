// Does the IDE host's part, and no more: opens a git repository as the project, sets up the kit for
// the host's release (system property ide.release; default: the newest release), and asks for a
// completion of each typed text in one commit-message editor (the caret at a '|', else at the end).
import com.intellij.codeInsight.inline.completion.InlineCompletionRequest
import com.intellij.codeInsight.inline.completion.editor.InlineCompletionEditorType
import com.intellij.fullLine.vcs.CommitMessageFakeLanguage
import com.intellij.ide.DataManager
import com.intellij.ml.inline.completion.execution.MLCompletionContext
import com.intellij.ml.inline.completion.impl.MLCompletionParameters
import com.intellij.ml.inline.completion.impl.diagnostic.DiagnosableContext
import com.intellij.ml.llm.completion.cloud.CloudCompletionRequest
import com.intellij.ml.llm.completion.cloud.client.CloudCompletionClient
import com.intellij.ml.llm.vcs.completion.CommitMessageExperimentConnector
import com.intellij.ml.llm.vcs.completion.CommitMessagesClientSelectionStrategy
import com.intellij.ml.llm.vcs.completion.CommitMessagesCloudCompletionDebounceResolver
import com.intellij.ml.llm.vcs.completion.CommitMessagesCloudCompletionKit
import com.intellij.ml.llm.vcs.completion.CommitMessagesLightweightCacheKeyAttribute
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.openapi.vcs.VcsDataKeys
import com.intellij.vcs.commit.CommitWorkflowUi
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.runBlocking
import java.nio.file.Path
import kotlin.time.Duration

/**
 * Takes the repository path, then one typed text per further argument. runBlocking lets the loop
 * suspend for the debounce and for the proposal flows.
 */
fun main(args: Array<String>) = runBlocking {
  val root = Path.of(args[0]).toAbsolutePath().normalize()
  val project = Project(root.toString())
  val editor = Editor(project)
  // Without this mark, both the strategy and the debounce resolver decline the editor, as the
  // tests show for a plain Editor(project).
  editor.putUserData(InlineCompletionEditorType.KEY, InlineCompletionEditorType.COMMIT_MESSAGES)
  // composeContext finds the workflow UI through this registration and returns null without it.
  DataManager.getInstance().registerData(editor.component, VcsDataKeys.COMMIT_WORKFLOW_UI, CommitWorkflowUi(root))

  val kit = CommitMessagesCloudCompletionKit()
  val experiments = CommitMessageExperimentConnector().connect(CommitMessageFakeLanguage.id)
  // When the property is unset, this takes the greatest named release, compared as strings: for
  // 2025.3, 2026.1 and an unnamed one it gives 2026.1. max() throws if no experiment names a
  // release.
  val release = System.getProperty("ide.release") ?: experiments.mapNotNull { it.release }.max()
  // A release that no experiment names leaves the kit's default settings in place.
  val experiment = experiments.firstOrNull { it.release == release }
  if (experiment != null && experiment.enabled) {
    experiment.groups.forEach { group -> with(group) { kit.languageSettings.settingsSetup() } }
  }

  val strategy = CommitMessagesClientSelectionStrategy()
  val debounceResolver = CommitMessagesCloudCompletionDebounceResolver()
  // Built once, after the experiment setup, and reused for every text.
  val pipeline = kit.pipelineConfigurator.configure(MLCompletionParameters())
  for (typed in args.drop(1)) {
    // The first '|' in the argument gives the caret: 'fix(|)' becomes 'fix()' with the caret at 4.
    editor.document.text = typed.replace("|", "")
    editor.caretModel.offset = typed.indexOf('|').takeIf { it >= 0 } ?: typed.length
    val request = CloudCompletionRequest(project, InlineCompletionRequest(editor), kit)
    if (!strategy.isApplicable(request, emptyList())) continue
    if (debounceResolver.isApplicable(request.parameters)) delay(debounceResolver.debounce)
    // Unchecked because of type erasure; it only types the calls below.
    @Suppress("UNCHECKED_CAST")
    val client = strategy.resolveClient(request, emptyList()) as CloudCompletionClient<MLCompletionContext>
    val context = client.composeContext(request)
    // A null context means nothing is sent, for example when more than one closer follows the
    // caret.
    if (context == null) {
      println("'$typed': no completion")
      continue
    }
    // Collects every variant's flow fully and keeps the first item overall.
    val data = client.getVariants(context).flatMap { it.flow.toList() }.firstOrNull()
    // Null when a filter rejects the text, such as non-ASCII text; an empty result also counts as
    // no suggestion.
    val suggestion = data?.text?.let { pipeline.apply(it) }?.takeIf { it.isNotEmpty() }
    val items = (context as DiagnosableContext).provideDiagnosticMessage(Duration.ZERO).contextItems.map { it.title }
    // Null details mark an answer that came from the chunk cache.
    println("'$typed': " + (suggestion?.let { "suggestion '$it'" + if (data.details == null) " (from the cache)" else "" } ?: "no suggestion") +
            "; hint: ${kit.hintDisplayPolicy.getHint()}; cache key: ${CommitMessagesLightweightCacheKeyAttribute().calculateEditorHash(editor)}" +
            "; context: $items")
  }
  project.dispose()
}
