package pellevan.saykit.common

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.Dispatchers

/**
 * logic runs SayKit's own state changes one at a time, ui is Android's main thread, and work is
 * for blocking I/O and for calls into the game.
 */
internal class CoroutineContexts {
    val logic: CoroutineContext = Dispatchers.Default.limitedParallelism(1)
    val ui: CoroutineContext = Dispatchers.Main
    val work: CoroutineContext = Dispatchers.IO

    /**
     * A new context on the work threads that runs its coroutines one at a time, so writes launched
     * on it reach the disk in order.
     */
    fun createSingleWork(): CoroutineContext = Dispatchers.IO.limitedParallelism(1)
}
