// Stand-in for the completion framework's proposals and the parameters of its pipeline.
package com.intellij.ml.inline.completion.impl

import kotlinx.coroutines.flow.Flow

class StreamingProposal(val flow: Flow<Data>) {
  class Data(val text: String, val details: Any? = null)
}

class MLCompletionParameters
