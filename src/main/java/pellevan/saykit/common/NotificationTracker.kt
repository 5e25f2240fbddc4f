package pellevan.saykit.common

import android.os.Bundle

/**
 * Sends "notification_start" when the app was opened from a push notification.
 */
internal interface NotificationTracker {
    /**
     * Takes the extras of the intent that started the game's activity.
     */
    fun init(bundle: Bundle?)

    fun track()

    interface Dependencies {
        val eventsTracker: EventsTracker
    }
}
