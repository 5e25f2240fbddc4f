/*
 * Acts as a single static facade that host code calls to switch premium on or off, show or hide
 * banners, read remote config values, and log analytics and crash events. Its four collaborators
 * are resolved through ServiceLocator property delegates, while ad and event calls go to the
 * AdsManager, AnalyticsEvent and ExternalEventManager objects. Methods that touch ads or remote
 * config first check that the initializer state is Done, and otherwise return -1 or do nothing.
 * The tracking and logging methods forward at once, without that check. Nullable strings pass
 * through orEmpty before forwarding, and Map overloads hand the map on unchanged, null included.
 */
package pellevan.saykit

import android.os.Bundle
import pellevan.saykit.common.Initializer
import pellevan.saykit.common.Storage
import pellevan.saykit.data.RemoteConfig
import pellevan.saykit.domain.AdsManager
import pellevan.saykit.domain.AnalyticsEvent
import pellevan.saykit.domain.ExternalEventManager
import pellevan.saykit.domain.PlatformManager
import pellevan.saykit.domain.SKUtils
import pellevan.saykit.feature.remote_config.RemoteConfigManager
import pellevan.saykit.platform.Logger
import pellevan.shared.util.orEmpty

object SKManager {
    private val initializer: Initializer by ServiceLocator.initializer
    private val logger: Logger by ServiceLocator.logger
    private val remoteConfigManager: RemoteConfigManager by ServiceLocator.remoteConfigManager
    private val storage: Storage by ServiceLocator.storage

    /**
     * The getter reads through to the remote config manager on every access. Unlike the timestamp
     * getters below, it is not gated on the initialization state.
     */
    val remoteConfig: RemoteConfig
        get() = remoteConfigManager.remoteConfig

    /**
     * Before initialization is Done this logs a debug line and returns -1, so callers must treat
     * -1 as "not available" rather than as a size.
     */
    fun getBackgroundBannerSize(): Int {
        if (initializer.state == SayKitInitState.Done) {
            return PlatformManager.getBackgroundBannerSize()
        }
        logger.logDebug("[SKManager][backgroundBannerSize] SayKit is not initialized")
        return -1
    }

    /**
     * The premium flag is stored even before initialization. In that case HideBanner returns early
     * and the banner does not change, but premium_enabled is still tracked. Because HideBanner is
     * called without the external flag, no hide_banner event is sent.
     */
    fun EnablePremium() {
        storage.updatePremium(true)
        HideBanner()

        AnalyticsEvent.trackEvent("premium_enabled")
    }

    /**
     * Mirrors EnablePremium. The flag is stored first, the banner is shown only once
     * initialization is Done, and the internal ShowBanner call sends no show_banner event.
     */
    fun DisablePremium() {
        storage.updatePremium(false)
        ShowBanner()

        AnalyticsEvent.trackEvent("premium_disabled")
    }

    /**
     * Returns -1 until initialization is Done, without logging; after that it returns the
     * timestamp from the remote config runtime section.
     */
    fun GetRequestConfigTimestamp(): Int {
        if (initializer.state != SayKitInitState.Done) {
            return -1
        }
        return remoteConfigManager.remoteConfig.runtime.timestamp
    }

    /**
     * Uses the same -1 value before initialization as GetRequestConfigTimestamp; after that it
     * returns vip_expire_at from the runtime section.
     */
    fun GetSubscriptionExpirationTimestamp(): Int {
        if (initializer.state != SayKitInitState.Done) {
            return -1
        }
        return remoteConfigManager.remoteConfig.runtime.vip_expire_at
    }

    /**
     * Holds the time of the last reported external hide. Because it starts at 0, the first
     * external call is reported once the current timestamp exceeds 1.
     */
    private var _lastBannerHideTimestamp = 0
    /**
     * The banner is hidden on every call made after initialization, but only external calls can
     * emit hide_banner, and only if they pass the throttle check. Calls made before initialization
     * are dropped silently.
     */
    fun HideBanner(isExternalCall: Boolean = false) {
        if (initializer.state != SayKitInitState.Done) return

        AdsManager.hideBanner()
        if (isExternalCall) {
            // Report at most once per second
            if (SKUtils.getCurrentTimestamp() - _lastBannerHideTimestamp > 1) {
                // The difference must be strictly greater than 1: with a stored value of 100, a
                // call at 101 is not reported and one at 102 is. The stored value changes only
                // when an event is sent, so suppressed calls do not move the window.
                AnalyticsEvent.trackEvent("hide_banner")
                _lastBannerHideTimestamp = SKUtils.getCurrentTimestamp()
            }
        }
    }

    fun LogCrashlytics(message: String?) {
        ExternalEventManager.LogCrashlytics(message.orEmpty)
    }

    /**
     * A null throwable is ignored, so nothing reaches Crashlytics for it.
     */
    fun LogCrashlyticsException(throwable: Throwable?) {
        throwable?.let {
            ExternalEventManager.LogCrashlyticsException(it)
        }
    }

    fun LogFacebookEvent(logEvent: String?, valueToSum: Float, parameters: Bundle?) {
        ExternalEventManager.TrackFullFacebookEvent(
            logEvent.orEmpty,
            valueToSum,
            parameters,
        )
    }

    fun LogFirebaseEvent(eventName: String?, valueToSum: Float, parameters: Bundle?) {
        ExternalEventManager.TrackFullFirebaseEvent(
            eventName.orEmpty,
            valueToSum,
            parameters,
        )
    }

    fun SetCrashlyticsParam(paramName: String?, paramValue: String?) {
        ExternalEventManager.SetCrashlyticsParam(
            paramName.orEmpty,
            paramValue.orEmpty,
        )
    }

    fun SetFirebaseUserProperty(key: String?, value: String?) {
        ExternalEventManager.SetFirebaseUserProperty(key.orEmpty, value.orEmpty)
    }

    /**
     * Throttle state is kept apart from the hide timestamp, so a show and a hide in the same
     * window are each reported.
     */
    private var _lastBannerShowTimestamp = 0
    fun ShowBanner(isExternalCall: Boolean = false) {
        if (initializer.state != SayKitInitState.Done) {
            return
        }

        AdsManager.showBanner()
        if (isExternalCall) {
            // Report at most once per second
            if (SKUtils.getCurrentTimestamp() - _lastBannerShowTimestamp > 1) {
                // Follows the same strict rule as HideBanner: a stored value of 100 blocks a
                // report at 101 and allows one at 102.
                AnalyticsEvent.trackEvent("show_banner")
                _lastBannerShowTimestamp = SKUtils.getCurrentTimestamp()
            }
        }
    }

    fun TrackChunkCompleted(params: String?) {
        AnalyticsEvent.trackChunkCompleted(params.orEmpty)
    }

    /**
     * The Map overloads pass params through unchanged, null included, while the String overloads
     * apply orEmpty first.
     */
    fun TrackChunkCompleted(params: Map<String, Any?>?) {
        AnalyticsEvent.trackChunkCompleted(params)
    }

    fun TrackChunkFailed(params: String?) {
        AnalyticsEvent.trackChunkFailed(params.orEmpty)
    }

    fun TrackChunkFailed(params: Map<String, Any?>?) {
        AnalyticsEvent.trackChunkFailed(params)
    }

    fun TrackChunkStarted(name: String?, sequenceNumber: Int, params: String?) {
        AnalyticsEvent.trackChunkStarted(
            name.orEmpty,
            sequenceNumber,
            params.orEmpty,
        )
    }

    fun TrackChunkStarted(name: String?, sequenceNumber: Int, customData: Map<String, Any?>?) {
        AnalyticsEvent.trackChunkStarted(
            name.orEmpty,
            sequenceNumber,
            customData,
        )
    }

    /**
     * Builds extra1 as screen:element when the screen string is non-empty, and as the element
     * alone otherwise. For example, screen "menu" with element "play" gives "menu:play", and
     * screen "" gives "play". An empty element with a non-empty screen still keeps the colon,
     * giving "menu:".
     */
    fun TrackClick(_screen: String?, element: String?) {
        val clickedElement: String = element.orEmpty
        var event: String = _screen.orEmpty
        if (event.isNotEmpty()) {
            event += ":" + clickedElement
        } else {
            event = clickedElement
        }
        AnalyticsEvent.trackEvent("click", extra1 = event)
    }

    fun TrackEvent(
        eventName: String?,
        param1: Int,
        param2: Int,
        param3: Int,
        param4: Int,
        extra1: String?,
        extra2: String?,
        tag: String?,
    ) {
        AnalyticsEvent.trackEvent(
            eventName.orEmpty,
            param1,
            param2,
            param3,
            param4,
            extra1.orEmpty,
            extra2.orEmpty,
            tag.orEmpty,
        )
    }

    /**
     * Sends a fixed event name, then passes extra in the slot before place, the reverse of this
     * method's own parameter order.
     */
    fun TrackHardIncome(amount: Int, total: Int, place: String?, extra: String?) {
        AnalyticsEvent.trackHardIncome(
            "hard_income",
            amount,
            total,
            extra.orEmpty,
            place.orEmpty,
        )
    }

    /**
     * Follows the same fixed-name pattern and extra-before-place order as TrackHardIncome, as do
     * the soft income and outcome methods.
     */
    fun TrackHardOutcome(amount: Int, total: Int, place: String?, extra: String?) {
        AnalyticsEvent.trackHardOutcome(
            "hard_outcome",
            amount,
            total,
            extra.orEmpty,
            place.orEmpty,
        )
    }

    /**
     * Only extra goes through orEmpty; place is forwarded as given, so the callee can receive
     * null.
     */
    fun TrackInterstitialOffer(place: String?, extra: String?) {
        AnalyticsEvent.trackInterstitialOffer(place, extra.orEmpty)
    }

    /**
     * The String overload takes sourceId last and the Map overload takes it before params; each
     * forwards its arguments in its own order.
     */
    fun TrackItem(item: String?, ownedItems: Int, params: String?, sourceId: SayKitItemSourceType) {
        AnalyticsEvent.trackItem(item.orEmpty, ownedItems, params.orEmpty, sourceId)
    }

    fun TrackItem(item: String?, ownedItems: Int, sourceId: SayKitItemSourceType, params: Map<String, Any?>?) {
        AnalyticsEvent.trackItem(item.orEmpty, ownedItems, sourceId, params)
    }

    fun TrackItemLoss(item: String?, ownedItems: Int, params: String?, sourceId: SayKitItemSourceType) {
        AnalyticsEvent.trackItemLoss(item.orEmpty, ownedItems, params.orEmpty, sourceId)
    }

    fun TrackItemLoss(item: String?, ownedItems: Int, sourceId: SayKitItemSourceType, params: Map<String, Any?>?) {
        AnalyticsEvent.trackItemLoss(item.orEmpty, ownedItems, sourceId, params)
    }

    fun TrackLevelCompleted(tag: String?, level: Int, score: Int, extra1: String?, number: Int, extra2: String?,) {
        AnalyticsEvent.trackLevelCompleted(
            tag.orEmpty,
            level,
            score,
            extra1.orEmpty,
            number,
            extra2.orEmpty,
        )
    }

    fun TrackLevelExtraCompleted(tag: String?, score: Int, number: Int, extra1: String?, extra2: String?,) {
        AnalyticsEvent.trackLevelExtraCompleted(tag.orEmpty, score, number, extra1.orEmpty, extra2.orEmpty)
    }

    fun TrackLevelExtraFailed(tag: String?, score: Int, number: Int, extra1: String?, extra2: String?,) {
        AnalyticsEvent.trackLevelExtraFailed(tag.orEmpty, score, number, extra1.orEmpty, extra2.orEmpty)
    }

    fun TrackLevelExtraStarted(tag: String?, number: Int, extra1: String?, extra2: String?,) {
        AnalyticsEvent.trackLevelExtraStarted(tag.orEmpty, number, extra1.orEmpty, extra2.orEmpty)
    }

    fun TrackLevelFailed(tag: String?, level: Int, score: Int, extra1: String?, number: Int, extra2: String?,) {
        AnalyticsEvent.trackLevelFailed(
            tag.orEmpty,
            level,
            score,
            extra1.orEmpty,
            number,
            extra2.orEmpty,
        )
    }

    /**
     * Level stage calls forward to AnalyticsEvent's trackStage methods.
     */
    fun TrackLevelStageCompleted(tag: String?, number: Int, score: Int, extra1: String?, extra2: String?,) {
        AnalyticsEvent.trackStageCompleted(tag.orEmpty, number, score, extra1.orEmpty, extra2.orEmpty)
    }

    fun TrackLevelStageFailed(tag: String?, number: Int, score: Int, extra1: String?, extra2: String?,) {
        AnalyticsEvent.trackStageFailed(tag.orEmpty, number, score, extra1.orEmpty, extra2.orEmpty)
    }

    fun TrackLevelStageStarted(tag: String?, number: Int, extra1: String?, extra2: String?,) {
        AnalyticsEvent.trackStageStarted(tag.orEmpty, number, extra1.orEmpty, extra2.orEmpty)
    }

    fun TrackLevelStarted(tag: String?, level: Int, score: Int, extra1: String?, number: Int, extra2: String?,) {
        AnalyticsEvent.trackLevelStarted(
            tag.orEmpty,
            level,
            score,
            extra1.orEmpty,
            number,
            extra2.orEmpty,
        )
    }

    /**
     * As in TrackInterstitialOffer, place is forwarded without orEmpty.
     */
    fun TrackRewardedOffer(place: String?, extra: String?) {
        AnalyticsEvent.trackRewardedOffer(place, extra.orEmpty)
    }

    fun TrackScreen(screen: String?) {
        // Sends a generic screen event with the name in extra1, the same shape as TrackClick's
        // click event.
        AnalyticsEvent.trackEvent("screen", extra1 = screen.orEmpty)
    }

    fun TrackSoftIncome(amount: Int, total: Int, place: String?, extra: String?) {
        AnalyticsEvent.trackSoftIncome(
            "soft_income",
            amount,
            total,
            extra.orEmpty,
            place.orEmpty,
        )
    }

    fun TrackSoftOutcome(amount: Int, total: Int, place: String?, extra: String?) {
        AnalyticsEvent.trackSoftOutcome(
            "soft_outcome",
            amount,
            total,
            extra.orEmpty,
            place.orEmpty,
        )
    }

    fun TrackTutorialStep(name: String?, step: String?) {
        AnalyticsEvent.trackTutorialStep(name.orEmpty, step.orEmpty)
    }
}
