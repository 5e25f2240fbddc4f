package pellevan.saykit.common

/**
 * Hands every uncaught exception to a callback, then to the handler that was set before, which
 * ends the app as usual.
 */
internal class CrashHandler {
    fun start(onCrash: (Throwable) -> Unit) {
        val previous = Thread.getDefaultUncaughtExceptionHandler()
        Thread.setDefaultUncaughtExceptionHandler { thread, throwable ->
            onCrash(throwable)
            previous?.uncaughtException(thread, throwable)
        }
    }
}
