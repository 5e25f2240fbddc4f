/*
 * Wraps each call into the game's ad callbacks in a small class whose run() goes through
 * runCallback. The displayed, revenue-paid and shown works read their callback from AdsManager at
 * the moment run() is called. The two closed works instead carry the callback they were built
 * with.
 */
package pellevan.saykit.a

import pellevan.saykit.SayKitInterstitialClosedCallback
import pellevan.saykit.SayKitRewardedClosedCallback
import pellevan.saykit.domain.AdsManager

/*
 * Each work calls one of the game's ad callbacks: the one stored in AdsManager, or the one given.
 * Nothing happens when none is set. An error thrown by the game is logged under logMessage and
 * recorded; it does not reach SayKit.
 */

private inline fun runCallback(logMessage: String, call: () -> Unit) {
    // Throwable is caught, so both exceptions and errors from the game's code stop here.
    try {
        call()
    } catch (e: Throwable) {
        // The error is logged before it is recorded, so it still shows in the log if recording
        // throws.
        AdsManager.logger.logError(logMessage, e)
        AdsManager.firebaseCrashlyticsWrapper.recordException(e)
    }
}

/**
 * The four strings go to onAdShown unchanged and in this order.
 */
internal class AdShownCallbackWork(
    private val type: String,
    private val time: String,
    private val network: String,
    private val creativeId: String,
    private val logMessage: String,
) {
    /**
     * The callback is read when run() executes, not at construction, so a callback set in between
     * is the one called.
     */
    fun run() = runCallback(logMessage) {
        AdsManager.adShownCallback?.onAdShown(type, time, network, creativeId)
    }
}

internal class BannerDisplayedCallbackWork(
    private val json: String,
    private val logMessage: String,
) {
    fun run() = runCallback(logMessage) {
        AdsManager.bannerDisplayedCallback?.onBannerDisplayed(json)
    }
}

internal class BannerRevenuePaidCallbackWork(
    private val json: String,
    private val logMessage: String,
) {
    fun run() = runCallback(logMessage) {
        AdsManager.bannerRevenuePaidCallback?.onBannerRevenuePaid(json)
    }
}

/**
 * The callback is fixed at construction, so the close goes to the callback passed in. When it is
 * null, nothing is called.
 */
internal class InterstitialClosedCallbackWork(
    private val callback: SayKitInterstitialClosedCallback?,
    private val logMessage: String,
) {
    fun run() = runCallback(logMessage) {
        callback?.onInterstitialClosed()
    }
}

internal class InterstitialDisplayedCallbackWork(
    private val json: String,
    private val logMessage: String,
) {
    fun run() = runCallback(logMessage) {
        AdsManager.interstitialDisplayedCallback?.onInterstitialDisplayed(json)
    }
}

internal class InterstitialRevenuePaidCallbackWork(
    private val json: String,
    private val logMessage: String,
) {
    fun run() = runCallback(logMessage) {
        AdsManager.interstitialRevenuePaidCallback?.onInterstitialRevenuePaid(json)
    }
}

/**
 * rewarded is fixed at construction and passed to the callback unchanged.
 */
internal class RewardedClosedCallbackWork(
    private val callback: SayKitRewardedClosedCallback?,
    private val rewarded: Boolean,
    private val logMessage: String,
) {
    fun run() = runCallback(logMessage) {
        callback?.onRewardedClosed(rewarded)
    }
}

/**
 * Same pattern as the interstitial works: the callback is looked up in AdsManager only when run()
 * executes.
 */
internal class RewardedDisplayedCallbackWork(
    private val json: String,
    private val logMessage: String,
) {
    fun run() = runCallback(logMessage) {
        AdsManager.rewardedDisplayedCallback?.onRewardedDisplayed(json)
    }
}

internal class RewardedRevenuePaidCallbackWork(
    private val json: String,
    private val logMessage: String,
) {
    fun run() = runCallback(logMessage) {
        AdsManager.rewardedRevenuePaidCallback?.onRewardedRevenuePaid(json)
    }
}
