/*
 * Declares the live-updates manager contract: the floors, floor extras and interstitial skip
 * parameters it exposes, the calls that report ad impressions, loaded interstitials and purchases,
 * and updateFloors to set the floors from outside.
 */
package pellevan.saykit.feature.live_updates

import kotlinx.coroutines.CoroutineScope

import pellevan.saykit.common.EventsTracker
import pellevan.saykit.feature.playing_time.PlayingTimeManager
import pellevan.saykit.feature.remote_config.RemoteConfigManager
import pellevan.saykit.platform.Logger

internal interface LiveUpdatesManager {
    /**
     * Collaborators an implementation receives, among them the interactor it drives, a timer, the
     * playing-time and remote-config managers, and a scope for launching work.
     */
    interface Dependencies {
        val coroutineScopeLogic: CoroutineScope
        val eventsTracker: EventsTracker
        val liveUpdatesInteractor: LiveUpdatesInteractor
        val liveUpdatesTimer: LiveUpdatesTimer
        val logger: Logger
        val playingTimeManager: PlayingTimeManager
        val remoteConfigManager: RemoteConfigManager
    }

    val interstitialFloors: List<Float>?
    val interstitialFloorExtra: List<String>?
    val rewardedFloors: List<Float>?
    val rewardedFloorExtra: List<String>?
    val interstitialSkipParams: LiveUpdatesInterstitialSkipParams

    fun resetMinPlayingTime()
    suspend fun init()
    fun adImpression()
    fun interstitialLoaded(network: String, cpm: Double)
    fun inAppPurchase()
    fun updateFloors(
        interstitialFloors: List<Float>?,
        interstitialFloorExtra: List<String>?,
        rewardedFloors: List<Float>?,
        rewardedFloorExtra: List<String>?
    )
}
