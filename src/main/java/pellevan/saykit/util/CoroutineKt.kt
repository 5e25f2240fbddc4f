package pellevan.saykit.util

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.launch

/**
 * Launches block as a child of the calling coroutine, so it ends when that coroutine is cancelled.
 */
internal suspend fun suspendLaunch(block: suspend CoroutineScope.() -> Unit): Job =
    CoroutineScope(currentCoroutineContext()).launch(block = block)

/**
 * The same, with this context added, e.g. to run block on another dispatcher.
 */
internal suspend fun CoroutineContext.suspendLaunch(block: suspend CoroutineScope.() -> Unit): Job =
    CoroutineScope(currentCoroutineContext() + this).launch(block = block)
