package pellevan.saykit.feature.ad.rewarded

import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxError
import com.applovin.mediation.MaxReward
import com.applovin.mediation.MaxRewardedAdListener
import com.applovin.mediation.ads.MaxRewardedAd

import kotlinx.coroutines.channels.ProducerScope

import pellevan.saykit.util.getAsBoolean

internal class RewardedListener(
    private val loader: AdRewardedLoaderImpl,
    private val scope: ProducerScope<AdRewardedEvent>,
    private val loaders: List<MaxRewardedAd>,
) : MaxRewardedAdListener {

    override fun onAdLoaded(ad: MaxAd) {
        scope.trySend(AdRewardedEvent.Loaded(ad, loader.currentFloor, loader.floorExtra))
    }

    override fun onAdLoadFailed(adUnitId: String, error: MaxError) {
        // -5001 and 204 are treated as "no fill" results
        if (!loader.remoteConfigManager.remoteConfig.runtime.disable_no_fill_events.getAsBoolean() &&
            (error.code == -5001 ||
                error.code == 204)) {
            // No-fill tracking runs independently of the retry below; param1 is 0 when no floor
            // was applied.
            loader.eventsTracker.track(
                "rewarded_no_fill",
                extra2 = error.code.toString(),
                param1 = loader.currentFloorIndex ?: 0,
                extra = loader.createInfoJson(adUnitId, loader.currentFloor, loader.floorExtra)
            )
        }
        // Example with floors [3.0, 1.5] and two ad units: the first unit fails at 3.0 and retries
        // at 1.5, then the second unit loads without a floor, and its failure ends the chain.
        if (loader.index + 1 < loaders.size) {
            // While floors remain, retry the first ad unit with the next floor; otherwise move to the next ad unit
            if (loader.floors.isNullOrEmpty()) {
                loader.index++
            }
            loader.loadNext()
        } else {
            // Reset so the next loadNext starts again from the first ad unit; param1 is the
            // whole seconds since the last attempt started.
            loader.index = 0
            loader.eventsTracker.track("rewarded_error", param1 = loader.timeDiffer.getDiff(loader.loadingStartTime).inWholeSeconds.toInt(), extra2 = error.toString())
            scope.trySend(AdRewardedEvent.LoadFailed(error))
        }
    }

    override fun onAdDisplayed(ad: MaxAd) {
        scope.trySend(AdRewardedEvent.Displayed(ad, loader.currentFloor, loader.floorExtra))
    }

    override fun onAdHidden(ad: MaxAd) {
        scope.trySend(AdRewardedEvent.Hidden(ad, loader.currentFloor, loader.floorExtra))
    }

    override fun onAdClicked(ad: MaxAd) {
        scope.trySend(AdRewardedEvent.Clicked(ad))
    }

    override fun onAdDisplayFailed(ad: MaxAd, error: MaxError) {
        scope.trySend(AdRewardedEvent.DisplayFailed(error, ad, loader.currentFloor, loader.floorExtra))
    }

    override fun onUserRewarded(ad: MaxAd, reward: MaxReward) {
        scope.trySend(AdRewardedEvent.UserRewarded(ad, loader.currentFloor, loader.floorExtra))
    }

    @Deprecated("")
    override fun onRewardedVideoStarted(ad: MaxAd) {}

    @Deprecated("")
    override fun onRewardedVideoCompleted(ad: MaxAd) {}
}
