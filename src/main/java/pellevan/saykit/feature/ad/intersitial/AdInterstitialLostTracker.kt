/*
 * Sealed contract for a tracker that is told about gameplay and ad moments: chunk, level, stage
 * and extra starts, and interstitial and rewarded shows. Dependencies supplies connection info, a
 * clock, time differences, event tracking, logging and remote config.
 */
package pellevan.saykit.feature.ad.intersitial

import pellevan.saykit.common.ConnectionInfo
import pellevan.saykit.common.EventsTracker
import pellevan.saykit.feature.remote_config.RemoteConfigManager
import pellevan.saykit.platform.Logger
import pellevan.shared.common.TimeDiffer
import pellevan.shared.platform.CurrentDuration

internal sealed interface AdInterstitialLostTracker {
    interface Dependencies {
        val connectionInfo: ConnectionInfo
        val currentDuration: CurrentDuration
        val timeDiffer: TimeDiffer
        val eventsTracker: EventsTracker
        val logger: Logger
        val remoteConfigManager: RemoteConfigManager
    }

    fun chunkStarted()
    fun interstitialShown()
    fun levelStarted()
    fun levelStageStarted()
    fun levelExtraStarted()
    fun rewardedShown()
}
