package pellevan.saykit.ui

import android.content.Intent
import android.net.Uri

fun ExternalBrowser(dependencies: ExternalBrowser.Dependencies): ExternalBrowser =
    object : ExternalBrowser, ExternalBrowser.Dependencies by dependencies {
        // Returns false when no activity can handle the URL or the start throws. The error is
        // logged, tracked as sk_exception and recorded.
        override fun open(url: String): Boolean {
            try {
                context.startActivity(
                    Intent(Intent.ACTION_VIEW, Uri.parse(url)).apply {
                        // NEW_TASK is needed when context is not an Activity.
                        addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    }
                )
            } catch (e: Throwable) {
                val msg = "[ExternalBrowser] Failed to open $url"
                logger.logError(msg, e)
                eventsTracker.track("sk_exception", extra = msg, extra2 = e.message)
                firebaseCrashlyticsWrapper.recordException(e)
                return false
            }

            return true
        }
    }
