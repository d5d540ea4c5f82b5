// Stand-in for the cloud completion service's request and response of a text completion.
package com.intellij.ml.llm.core.models.api.completion.commitMessages

class TextCompleteRequest(val prefix: String, val suffix: String, val context: Any)

class CommitMessagesContext(val changesDiff: String, val lastCommitMessages: List<String>, val branchName: String)

class TextCompleteResponse(val completion: String, val chunks: List<String>)
