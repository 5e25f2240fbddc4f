package pellevan.saykit.platform

import android.os.Handler
import android.os.Looper
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import kotlin.concurrent.thread
import kotlin.time.Duration

/**
 * Watches the main thread from a thread of its own: a task is posted to it every timeout, and when
 * the last one has not run by then, onAnr gets a throwable holding the main thread's stack. A stall
 * is reported once; watching goes on when it ends.
 */
internal interface AnrHandler {
    fun start(timeout: Duration, onAnr: (Throwable) -> Unit)
}

internal fun AnrHandler(): AnrHandler = object : AnrHandler {
    override fun start(timeout: Duration, onAnr: (Throwable) -> Unit) {
        val mainLooper = Looper.getMainLooper()
        val mainHandler = Handler(mainLooper)
        thread(name = "SayKit-ANR", isDaemon = true) {
            while (true) {
                val ran = CountDownLatch(1)
                mainHandler.post { ran.countDown() }
                if (!ran.await(timeout.inWholeMilliseconds, TimeUnit.MILLISECONDS)) {
                    onAnr(Throwable("The main thread has not responded for $timeout").apply {
                        stackTrace = mainLooper.thread.stackTrace
                    })
                    ran.await()
                }
                Thread.sleep(timeout.inWholeMilliseconds)
            }
        }
    }
}
