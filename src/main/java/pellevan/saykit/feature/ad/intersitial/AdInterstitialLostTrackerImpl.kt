package pellevan.saykit.feature.ad.intersitial

import kotlin.time.Duration
import kotlin.time.DurationUnit
import kotlin.time.toDuration
import pellevan.saykit.util.asBoolean
import pellevan.saykit.util.max

/**
 * A level, stage, extra level or chunk start counts as a lost interstitial when no interstitial or
 * rewarded ad was shown for the interval (runtime.interstitial_lost_interval seconds, at least
 * MIN_TIME). Each lost one is tracked once and starts a new interval; offline starts are not counted.
 */
internal class AdInterstitialLostTrackerImpl(
    dependencies: AdInterstitialLostTracker.Dependencies,
) : AdInterstitialLostTracker, AdInterstitialLostTracker.Dependencies by dependencies {

    // The start of the current interval: the last ad shown, the last lost one tracked, or creation.
    private var intervalStart: Duration = currentDuration.value

    override fun chunkStarted() {
        check("chunk")
    }

    override fun interstitialShown() {
        intervalStart = currentDuration.value
    }

    override fun levelStarted() {
        check("level")
    }

    override fun levelStageStarted() {
        check("level_stage")
    }

    override fun levelExtraStarted() {
        check("level_extra")
    }

    override fun rewardedShown() {
        intervalStart = currentDuration.value
    }

    @Synchronized
    private fun check(type: String) {
        val runtime = remoteConfigManager.remoteConfig.runtime
        if (runtime.disable_interstitial_lost.asBoolean) return
        if (!connectionInfo.connections.value) return
        val interval = max(runtime.interstitial_lost_interval?.toDuration(DurationUnit.SECONDS) ?: MIN_TIME, MIN_TIME)
        val sinceShown = timeDiffer.getDiff(intervalStart)
        if (sinceShown < interval) return
        logger.logDebug("[AdInterstitialLostTracker][check] type=$type, sinceShown=$sinceShown")
        eventsTracker.track(
            "interstitial_lost",
            param1 = sinceShown.inWholeSeconds.toInt(),
            param2 = interval.inWholeSeconds.toInt(),
            extra = type,
        )
        intervalStart = currentDuration.value
    }
}
