/*
 * Factory that returns AdInterstitialLostTrackerImpl behind the interface, plus a shared
 * twenty-second MIN_TIME constant.
 */
package pellevan.saykit.feature.ad.intersitial

import kotlin.time.DurationUnit
import kotlin.time.toDuration

internal fun AdInterstitialLostTracker(dependencies: AdInterstitialLostTracker.Dependencies): AdInterstitialLostTracker {
    return AdInterstitialLostTrackerImpl(dependencies)
}

internal val MIN_TIME = 20.toDuration(DurationUnit.SECONDS)
