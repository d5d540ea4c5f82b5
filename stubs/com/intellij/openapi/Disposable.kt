// Stand-in for the IDE host's Disposable.
package com.intellij.openapi

interface Disposable {
  fun dispose()
}
