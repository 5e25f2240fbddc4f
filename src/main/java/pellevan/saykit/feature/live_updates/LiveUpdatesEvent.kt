/*
 * Lists the live updates events: ad floor settings, interstitial skip timing and a timer, sealed
 * so a when over them can be exhaustive.
 */
package pellevan.saykit.feature.live_updates

import kotlin.time.Duration

sealed interface LiveUpdatesEvent {
    /**
     * Each list may be null independently of the others.
     */
    class AdsSettings(
        val interstitialFloors: List<Float>?,
        val interstitialFloorExtra: List<String>?,
        val rewardedFloors: List<Float>?,
        val rewardedFloorExtra: List<String>?,
    ) : LiveUpdatesEvent

    class InterstitialSkipParams(
        val minPlayingTime: Duration,
        val showTimeout: Duration,
    ) : LiveUpdatesEvent

    class Timer(
        val time: Duration
    ) : LiveUpdatesEvent
}
