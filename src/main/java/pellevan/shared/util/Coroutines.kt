package pellevan.shared.util

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.ensureActive

/** A scope on Dispatchers.Default whose coroutines fail one by one, not all together. */
fun DefaultCoroutineScope(): CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.Default)

/** Cancels every coroutine of the scope; the scope stays usable. */
fun CoroutineScope.clear() = coroutineContext.cancelChildren()

/** Cancels the scope for good. */
fun destroy(scope: CoroutineScope) = scope.cancel()

/** Drops the errors of the coroutines it is added to. */
val ignoreErrorCoroutineContext: CoroutineContext = CoroutineExceptionHandler { _, _ -> }

/** Lets the coroutines it is added to run to their end when their scope is cancelled. */
val nonCancelableCoroutineContext: CoroutineContext = NonCancellable

/** Throws CancellationException when the calling coroutine has been cancelled. */
suspend fun checkIsActive() = currentCoroutineContext().ensureActive()

/** Rethrows a cancellation, so that catching every error does not swallow it. */
fun Throwable.throwIfCancel() {
    if (this is kotlinx.coroutines.CancellationException) throw this
}

/** The same as e.throwIfCancel(). */
@JvmName("throwIfCancelOf")
fun throwIfCancel(e: Throwable) = e.throwIfCancel()
