// Stand-in for the completion framework's details of a text completion: the shown completion and
// the response it came from.
package com.intellij.ml.llm.completion.cloud.client.textCompletion

import com.intellij.ml.llm.core.models.api.completion.commitMessages.TextCompleteResponse

data class DetailsHolder(val shownCompletion: String, val response: TextCompleteResponse)

fun TextCompleteResponse.buildDetailsHolder(shownCompletion: String): DetailsHolder = DetailsHolder(shownCompletion, this)
