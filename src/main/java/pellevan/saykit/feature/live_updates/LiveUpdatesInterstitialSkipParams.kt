/*
 * Holds the minimum playing time and show timeout for interstitial skipping.
 */
package pellevan.saykit.feature.live_updates

import kotlin.time.Duration

internal class LiveUpdatesInterstitialSkipParams(
    val minPlayingTime: Duration,
    val showTimeout: Duration
)
