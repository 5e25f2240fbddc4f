/*
 * Declares the contract for reporting banner fill outcomes. Callers report native and web load
 * successes and errors, can reset the clock, and read timeSinceError as a Duration. Its
 * Dependencies supply the banner manager, connectivity, a coroutine scope, time sources, storage,
 * remote config, logging and event tracking.
 */
package pellevan.saykit.feature.ad.banner

import kotlinx.coroutines.CoroutineScope
import pellevan.saykit.common.ConnectionInfo
import pellevan.saykit.common.EventsTracker
import pellevan.saykit.common.GameActivity
import pellevan.saykit.common.Storage
import pellevan.saykit.feature.remote_config.RemoteConfigManager
import pellevan.saykit.platform.Logger
import pellevan.shared.common.TimeDiffer
import pellevan.shared.platform.CurrentDuration
import kotlin.time.Duration

internal interface AdBannerNoFillTracker {
    fun resetTime()
    fun nativeLoaded()
    fun nativeError()
    fun webLoaded()
    fun webError()
    val timeSinceError: Duration

    interface Dependencies {
        val adBannerManager: AdBannerManager
        val connectionInfo: ConnectionInfo
        val coroutineScopeLogic: CoroutineScope
        val currentDuration: CurrentDuration
        val eventsTracker: EventsTracker
        val gameActivity: GameActivity
        val logger: Logger
        val remoteConfigManager: RemoteConfigManager
        val storage: Storage
        val timeDiffer: TimeDiffer
    }
}
