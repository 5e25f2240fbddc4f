/*
 * Declares the tracker of Firebase's app instance id. Its implementation receives the events
 * tracker, the Firebase wrappers and a logger through one Dependencies object.
 */
package pellevan.saykit.common

import pellevan.saykit.platform.FirebaseAnalyticsWrapper
import pellevan.saykit.platform.FirebaseCrashlyticsWrapper
import pellevan.saykit.platform.Logger

/**
 * Sends Firebase's app instance id as "firebase_client_id".
 */
internal interface AppInstanceIdTracker {
    fun track()

    interface Dependencies {
        val eventsTracker: EventsTracker
        val firebaseAnalyticsWrapper: FirebaseAnalyticsWrapper
        val firebaseCrashlyticsWrapper: FirebaseCrashlyticsWrapper
        val logger: Logger
    }
}
