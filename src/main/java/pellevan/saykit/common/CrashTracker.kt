package pellevan.saykit.common

import pellevan.saykit.platform.FirebaseCrashlyticsWrapper
import pellevan.saykit.platform.Logger

/**
 * Sends an uncaught exception as a "crash" event before the app dies.
 */
internal interface CrashTracker {
    fun start()

    interface Dependencies {
        val crashHandler: CrashHandler
        val eventsTracker: EventsTracker
        val firebaseCrashlyticsWrapper: FirebaseCrashlyticsWrapper
        val logger: Logger
        val throwableFormatter: ThrowableFormatter
    }
}
