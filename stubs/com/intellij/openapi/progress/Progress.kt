// Stand-in for the IDE host's bridges between coroutines and blocking code.
package com.intellij.openapi.progress

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.runBlocking

/**
 * Unlike the platform's bridges, neither of these ties the blocking code to cancellation.
 */
suspend fun <T> coroutineToIndicator(action: () -> T): T = action()

fun <T> runBlockingCancellable(action: suspend CoroutineScope.() -> T): T = runBlocking(block = action)
