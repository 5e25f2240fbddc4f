/*
 * Listener shared by all interstitial units. It turns each MAX callback into an
 * AdInterstitialEvent on the producer scope and tags display, hide and load events with the
 * loader's floor state at the moment of the callback. On a load failure it drives the loader's
 * retry chain.
 */
package pellevan.saykit.feature.ad.intersitial

import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdListener
import com.applovin.mediation.MaxError
import com.applovin.mediation.ads.MaxInterstitialAd

import kotlinx.coroutines.channels.ProducerScope

import pellevan.saykit.util.getAsBoolean

internal class AdInterstitialLoaderListener(
    private val loader: AdInterstitialLoaderImpl,
    private val scope: ProducerScope<AdInterstitialEvent>,
    private val loaders: List<MaxInterstitialAd>,
) : MaxAdListener {
    override fun onAdClicked(ad: MaxAd) {
        scope.trySend(AdInterstitialEvent.Clicked(ad))
    }

    override fun onAdDisplayFailed(ad: MaxAd, error: MaxError) {
        scope.trySend(AdInterstitialEvent.DisplayFailed(error, ad, loader.currentFloor, loader.floorExtra))
    }

    override fun onAdDisplayed(ad: MaxAd) {
        scope.trySend(AdInterstitialEvent.Displayed(ad, loader.currentFloor, loader.floorExtra))
    }

    override fun onAdHidden(ad: MaxAd) {
        scope.trySend(AdInterstitialEvent.Hidden(ad, loader.currentFloor, loader.floorExtra))
    }

    /**
     * Codes -5001 and 204 are tracked as no fill unless remote config disables these events; a
     * missing floor index is reported as 0.
     */
    override fun onAdLoadFailed(adId: String, error: MaxError) {
        if (!loader.remoteConfigManager.remoteConfig.runtime.disable_no_fill_events.getAsBoolean()
            && (error.code == -5001 || error.code == 204)) {
            loader.eventsTracker.track(
                event = "interstitial_no_fill",
                extra = loader.createInfoJson(adId, loader.currentFloor, loader.floorExtra),
                param1 = loader.currentFloorIndex ?: 0,
                extra2 = error.code.toString(),
            )
        }
        // With floors left, the first ad unit is retried with the next floor instead of moving on
        if (loader.index + 1 < loaders.size) {
            // index advances only when no floors remain; for units after the first, loadNext then
            // clears the floor.
            if (loader.floors.isNullOrEmpty()) {
                ++loader.index
            }
            loader.loadNext()
        } else {
            // Every unit has failed: the index goes back to the first unit for the next load, the
            // seconds since the last attempt began are reported, and LoadFailed is emitted.
            loader.index = 0
            loader.eventsTracker.track(
                event = "interstitial_error",
                param1 = loader.timeDiffer.getDiff(loader.loadingStartTime).inWholeSeconds.toInt(),
                extra2 = error.toString(),
            )
            scope.trySend(AdInterstitialEvent.LoadFailed(error))
        }
    }

    override fun onAdLoaded(ad: MaxAd) {
        scope.trySend(AdInterstitialEvent.Loaded(ad, loader.currentFloor, loader.floorExtra))
    }
}
