/*
 * Detects whether the app was opened from a push message and reports it later. init inspects the
 * launch Bundle, and track sends notification_start, carrying the Bundle's extra string, only if
 * init found a push key.
 */
package pellevan.saykit.common

import android.os.Bundle

internal fun NotificationTracker(dependencies: NotificationTracker.Dependencies): NotificationTracker = NotificationTrackerImpl(dependencies)

private class NotificationTrackerImpl(
    dependencies: NotificationTracker.Dependencies,
) : NotificationTracker, NotificationTracker.Dependencies by dependencies {

    private var extra: String? = null
    private var fromPush: Boolean = false

    override fun init(bundle: Bundle?) {
        if (bundle == null) return
        // A Bundle counts as a push if it holds either of these keys; a null or unmarked Bundle
        // leaves the state unchanged.
        if (!bundle.containsKey("google.message_id") && !bundle.containsKey("adm_message_priority")) return
        fromPush = true
        extra = bundle.getString("extra")
    }

    override fun track() {
        if (fromPush) {
            eventsTracker.track(event = "notification_start", extra = extra)
        }
    }

}
