/*
 * Reports why the app's previous process ended by asking ActivityManager for its newest exit
 * record and writing that record's fields into a JSON string.
 */
package pellevan.saykit.platform

import android.app.ActivityManager
import android.content.Context
import android.os.Build
import com.google.gson.JsonObject

/**
 * Why the app's previous process ended, as JSON
 * ({"reason":…,"status":…,"importance":…,"description":…,"timestamp":…}), from Android 11 on;
 * null before that or when Android kept no record.
 */
internal interface ExitReasonInfo {
    fun get(): String?

    interface Dependencies {
        val context: Context
    }
}

internal fun ExitReasonInfo(dependencies: ExitReasonInfo.Dependencies): ExitReasonInfo =
    object : ExitReasonInfo, ExitReasonInfo.Dependencies by dependencies {
        override fun get(): String? {
            // ApplicationExitInfo and getHistoricalProcessExitReasons exist only from API 30
            // (Android 11), so older devices get null.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) return null
            val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            // Pid 0 matches any process of this package, and maxNum 1 keeps only the most recent
            // record; an empty list gives null.
            val info = activityManager.getHistoricalProcessExitReasons(context.packageName, 0, 1).firstOrNull() ?: return null
            return JsonObject().apply {
                addProperty("reason", info.reason)
                addProperty("status", info.status)
                addProperty("importance", info.importance)
                addProperty("description", info.description)
                // timestamp is wall-clock milliseconds, as ApplicationExitInfo reports it.
                addProperty("timestamp", info.timestamp)
            }.toString()
        }
    }
