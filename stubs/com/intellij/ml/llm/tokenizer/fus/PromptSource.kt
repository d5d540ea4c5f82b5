// Stand-in for the completion framework's sources of prompts.
package com.intellij.ml.llm.tokenizer.fus

enum class PromptSource { COMMIT_MESSAGE_COMPLETION }
