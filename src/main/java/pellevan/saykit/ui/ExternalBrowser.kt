/*
 * Launches a VIEW intent for a URL and returns true once startActivity returns. Any failure is
 * logged, tracked as an sk_exception event and recorded in Crashlytics, and then the method
 * returns false.
 */
package pellevan.saykit.ui

import android.content.Context
import android.content.Intent
import android.net.Uri
import pellevan.saykit.common.EventsTracker
import pellevan.saykit.platform.FirebaseCrashlyticsWrapper
import pellevan.saykit.platform.Logger

internal fun ExternalBrowser(dependencies: ExternalBrowser.Dependencies): ExternalBrowser =
    object : ExternalBrowser, ExternalBrowser.Dependencies by dependencies {
        override fun open(url: String): Boolean {
            try {
                context.startActivity(
                    Intent(Intent.ACTION_VIEW, Uri.parse(url)).apply {
                        // The context may not be an Activity, and starting an activity from a
                        // non-Activity context without this flag throws.
                        addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    }
                )
            } catch (e: Throwable) {
                // Includes the URL so the log and the event show which link failed, for example
                // one that no installed app can handle.
                val msg = "[ExternalBrowser] Failed to open $url"
                logger.logError(msg, e)
                eventsTracker.track("sk_exception", extra = msg, extra2 = e.message)
                firebaseCrashlyticsWrapper.recordException(e)
                return false
            }

            return true
        }
    }

/**
 * Opens a URL in whatever app the system picks for it, usually the browser.
 */
internal interface ExternalBrowser {
    fun open(url: String): Boolean

    interface Dependencies {
        val context: Context
        val eventsTracker: EventsTracker
        val firebaseCrashlyticsWrapper: FirebaseCrashlyticsWrapper
        val logger: Logger
    }
}
