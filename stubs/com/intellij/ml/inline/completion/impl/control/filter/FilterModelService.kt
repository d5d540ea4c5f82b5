// Stand-in for the completion framework's filter model service.
package com.intellij.ml.inline.completion.impl.control.filter

interface FilterModelService
