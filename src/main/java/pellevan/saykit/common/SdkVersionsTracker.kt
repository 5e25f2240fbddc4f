package pellevan.saykit.common

import pellevan.adapters.applovin.SdkVersions

/**
 * Sends the version of each ad network SDK in the app, one "sdk_…" event each.
 */
internal interface SdkVersionsTracker {
    fun track()

    interface Dependencies {
        val eventsTracker: EventsTracker
        val sdkVersions: SdkVersions
    }
}
