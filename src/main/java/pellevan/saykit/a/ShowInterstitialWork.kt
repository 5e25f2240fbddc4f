package pellevan.saykit.a

import kotlin.jvm.internal.Ref
import kotlinx.coroutines.flow.first
import pellevan.saykit.SayKitInterstitialClosedCallback
import pellevan.saykit.data.AdType
import pellevan.saykit.domain.AdsManager
import pellevan.saykit.domain.AnalyticsEvent
import pellevan.saykit.domain.ExternalEventManager
import pellevan.saykit.domain.SKUtils
import pellevan.saykit.domain.UserStateService
import pellevan.saykit.domain.toDisplayedJson
import pellevan.saykit.domain.toRevenuePaidJson
import pellevan.saykit.domain.toText
import pellevan.saykit.feature.ad.intersitial.AdInterstitialEvent

/**
 * Follows the interstitial that AdsManager.showInterstitial starts, until it closes or fails to
 * display, and then calls the game's close callback.
 */
internal class ShowInterstitialWork(
    private val showTimeWaste: Ref.IntRef,
    private val callback: SayKitInterstitialClosedCallback,
    private val place: String,
) {
    suspend fun run() {
        followInterstitialShow(showTimeWaste, place, AdsManager._lastInterstitialShowTimestamp) {
            AdsManager.callInterstitialClosedCallback(callback)
        }
    }
}

/**
 * Follows one interstitial show on the loader's events, from display to close or to a failed
 * display, keeping AdsManager's state, impressions and callbacks up to date. showTimestamp is the
 * second the show was asked for; showTimeWaste gets the seconds from then to the close. onClosed
 * gets whether the ad was displayed.
 */
internal suspend fun followInterstitialShow(
    showTimeWaste: Ref.IntRef,
    place: String,
    showTimestamp: Int,
    onClosed: suspend (displayed: Boolean) -> Unit,
) {
    var clicks = 0
    // One collection from display to close, so no event between them is missed.
    AdsManager.adInterstitialLoader.events.first { event ->
        when (event) {
            is AdInterstitialEvent.Displayed -> {
                val ad = event.ad
                val currentTimestamp = SKUtils.getCurrentTimestamp()
                AdsManager.lastIntersititalShowedAt = currentTimestamp
                // The shown ad is used up, so it no longer competes with a rewarded.
                AdsManager.interstitialAd = null
                val revenue = ad.revenue.toFloat()
                val memorySpent = AdsManager.lastInterstitialShowMemory - AdsManager.memoryInfo.free
                AnalyticsEvent.trackEvent(
                    "interstitial_imp",
                    currentTimestamp - showTimestamp,
                    value2 = memorySpent,
                    extra1 = ad.toText(floor = event.floor, floor_extra = event.floorExtra),
                    extra2 = place,
                )
                AdsManager.saveNewImpression("i", currentTimestamp, revenue)
                AdsManager.updateImpression(place)
                AdsManager.adInterstitialLostTracker.interstitialShown()
                AdsManager.callInterstitialDisplayedCallback(ad.toDisplayedJson())
                // Only a positive revenue is sent as a Firebase ad impression.
                if (0.0f < revenue) {
                    ExternalEventManager.TrackFirebaseAdImpressionEvent(ad.networkName, ad.adUnitId, ad.format.label, revenue)
                }
                false
            }

            is AdInterstitialEvent.Clicked -> {
                ++clicks
                false
            }

            is AdInterstitialEvent.RevenuePaid -> {
                AdsManager.callInterstitialRevenuePaidCallback(event.ad.toRevenuePaidJson())
                false
            }

            is AdInterstitialEvent.Hidden -> {
                val ad = event.ad
                val adInfo = ad.toText(floor = event.floor, floor_extra = event.floorExtra)
                val currentTimestamp = SKUtils.getCurrentTimestamp()
                AdsManager.lastIntersititalShowedAt = currentTimestamp
                AdsManager._showingAdType = AdType.None
                if (clicks > 0) {
                    AnalyticsEvent.trackEvent("interstitial_click", clicks, extra1 = adInfo)
                }
                showTimeWaste.element = currentTimestamp - showTimestamp
                val memorySpent = AdsManager.lastInterstitialShowMemory - AdsManager.memoryInfo.free
                AnalyticsEvent.trackEvent("interstitial_close", showTimeWaste.element, value2 = memorySpent, extra1 = adInfo)
                UserStateService.AddAdSpent(showTimeWaste.element)
                AdsManager.fetchInterstitial()
                onClosed(true)
                AdsManager.OnAdShown(
                    type = "Interstitial",
                    time = AdsManager.currentDateTime.value,
                    network = ad.networkName,
                    creativeId = ad.creativeId,
                )
                true
            }

            is AdInterstitialEvent.DisplayFailed -> {
                AdsManager.interstitialAd = null
                AnalyticsEvent.trackEvent(
                    "interstitial_failed",
                    extra1 = event.error.toText(),
                    extra2 = event.ad.toText(floor = event.floor, floor_extra = event.floorExtra),
                )
                AdsManager.fetchInterstitial()
                AdsManager._showingAdType = AdType.None
                onClosed(false)
                true
            }

            // Loads are the mediation wrapper's.
            is AdInterstitialEvent.Loaded, is AdInterstitialEvent.LoadFailed -> false
        }
    }
}
