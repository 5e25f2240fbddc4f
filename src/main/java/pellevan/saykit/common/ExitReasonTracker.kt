/*
 * Reports an sk_app_exit event for the previous run, attributed to the session and time stored in
 * LastDataStorage, with the exit reason string from ExitReasonInfo as extra.
 */
package pellevan.saykit.common

import pellevan.saykit.platform.ExitReasonInfo

internal interface ExitReasonTracker {
    fun track()

    interface Dependencies {
        val eventsTracker: EventsTracker
        val exitReasonInfo: ExitReasonInfo
        val lastDataStorage: LastDataStorage
    }
}

internal fun ExitReasonTracker(dependencies: ExitReasonTracker.Dependencies): ExitReasonTracker =
    object : ExitReasonTracker, ExitReasonTracker.Dependencies by dependencies {

        override fun track() {
            // If either stored value is null, nothing is sent.
            val session = lastDataStorage.session ?: return
            val time = lastDataStorage.time ?: return
            val json = exitReasonInfo.get()

            // Positional arguments: not immediate, not priority, all four params zero, and the
            // exit info in the extra slot.
            eventsTracker.track(
                "sk_app_exit",
                false,
                false,
                session,
                time,
                0,
                0,
                0,
                0,
                json
            )
        }
    }
