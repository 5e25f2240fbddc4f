package pellevan.saykit.common

/**
 * Text of a throwable for events: its class and message, and its whole stack trace with causes.
 */
internal class ThrowableFormatter {
    fun getMessage(throwable: Throwable): String = throwable.toString()

    fun getStackTrace(throwable: Throwable): String = throwable.stackTraceToString()
}
