/*
 * Declares the cleanIfNeeded contract and the services an implementation receives: app info, app
 * key, storage file, event tracking, logging and crash reporting.
 */
package pellevan.saykit.common

import pellevan.saykit.platform.FirebaseCrashlyticsWrapper
import pellevan.saykit.platform.Logger
import pellevan.shared.common.AppInfo

internal interface RemoteConfigsCleaner {

    interface Dependencies {
        val appInfo: AppInfo
        val appKey: AppKey
        val eventsTracker: EventsTracker
        val firebaseCrashlyticsWrapper: FirebaseCrashlyticsWrapper
        val logger: Logger
        val storageFile: StorageFile
    }

    fun cleanIfNeeded()
}
