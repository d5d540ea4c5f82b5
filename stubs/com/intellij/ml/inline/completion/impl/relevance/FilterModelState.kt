// Stand-in for the completion framework's filter model states.
package com.intellij.ml.inline.completion.impl.relevance

enum class FilterModelState { Silent }
