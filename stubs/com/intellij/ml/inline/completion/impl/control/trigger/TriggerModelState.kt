// Stand-in for the completion framework's trigger model states.
package com.intellij.ml.inline.completion.impl.control.trigger

enum class TriggerModelState { Silent }
