// Stand-in for the IDE host's UI thread dispatcher and read actions: one UI thread, and reads that
// run at once, since nothing here writes under a lock.
package com.intellij.openapi.application

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.asCoroutineDispatcher
import java.util.concurrent.Executors

/**
 * Unlike the platform's EDT, this thread is not Swing's event thread.
 */
private val uiThread = Executors.newSingleThreadExecutor { Thread(it, "EDT").apply { isDaemon = true } }.asCoroutineDispatcher()

@Suppress("UnusedReceiverParameter")
val Dispatchers.EDT: CoroutineDispatcher
  get() = uiThread

suspend fun <T> readAction(action: () -> T): T = action()
