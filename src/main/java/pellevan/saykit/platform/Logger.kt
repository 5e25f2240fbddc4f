/*
 * Logs through Android's Log but stays muted until setEnabled(true) is called, because every
 * method returns early while disabled.
 */
package pellevan.saykit.platform

import android.util.Log

fun Logger() = object : Logger {
    // Starts false, so messages logged before setEnabled(true) are dropped, not buffered.
    private var isEnabled = false

    // Built on every call, so the tag names the thread that logged, for example [SayKit][main]
    // from the UI thread.
    private fun getTag() = "[SayKit][${Thread.currentThread().name}]"

    override fun logDebug(message: String) {
        if (!isEnabled) return
        Log.d(getTag(), message)
    }

    override fun logError(message: String) {
        if (!isEnabled) return
        Log.e(getTag(), message)
    }

    override fun logError(message: String, throwable: Throwable) {
        if (!isEnabled) return
        Log.e(getTag(), message, throwable)
    }

    override fun logWarning(message: String) {
        if (!isEnabled) return
        Log.w(getTag(), message)
    }

    override fun logWarning(message: String, throwable: Throwable) {
        if (!isEnabled) return
        Log.w(getTag(), message, throwable)
    }

    // Can be toggled at any time and affects only later calls.
    override fun setEnabled(enabled: Boolean) {
        isEnabled = enabled
    }
}

/**
 * SayKit's debug log (Android's Log), on only while enabled.
 */
interface Logger {
    fun logDebug(message: String)
    fun logError(message: String)
    fun logError(message: String, throwable: Throwable)
    fun logWarning(message: String)
    fun logWarning(message: String, throwable: Throwable)
    fun setEnabled(enabled: Boolean)
}
