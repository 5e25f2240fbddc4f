package pellevan.bridge.unity

import kotlinx.coroutines.launch
import pellevan.bridge.unity.manager.JsonManager
import pellevan.saykit.SKManager
import pellevan.saykit.SayKitAdShownCallback
import pellevan.saykit.SayKitBannerDisplayedCallback
import pellevan.saykit.SayKitBannerRevenuePaidCallback
import pellevan.saykit.SayKitInAppProductCallback
import pellevan.saykit.SayKitInitStateChangedCallback
import pellevan.saykit.SayKitInterstitialClosedCallback
import pellevan.saykit.SayKitInterstitialDisplayedCallback
import pellevan.saykit.SayKitInterstitialRevenuePaidCallback
import pellevan.saykit.SayKitLanguage
import pellevan.saykit.SayKitNotificationTokenReceivedCallback
import pellevan.saykit.SayKitRemoteConfigUpdatedCallback
import pellevan.saykit.SayKitRequestLiveServerCallback
import pellevan.saykit.SayKitRewardedClosedCallback
import pellevan.saykit.SayKitRewardedDisplayedCallback
import pellevan.saykit.SayKitRewardedRevenuePaidCallback
import pellevan.saykit.SayKitSayCatalogShownCallback
import pellevan.saykit.ServiceLocator
import pellevan.saykit.domain.AdsManager
import pellevan.saykit.domain.NotificationManager

/**
 * What the Unity game calls (AndroidJavaClass("pellevan.bridge.unity.SayKitBridge").CallStatic).
 * SayKit's app-start step has run before the game starts, from the library's manifest.
 */
object SayKitBridge {
    private val advertisingId by ServiceLocator.advertisingId
    private val appInfo by ServiceLocator.appInfo
    private val coroutineScopeLogic by ServiceLocator.coroutineScopeLogic
    private val currentDuration by ServiceLocator.currentDuration
    private val deviceId by ServiceLocator.deviceId
    private val deviceInfo by ServiceLocator.deviceInfo
    private val initializer by ServiceLocator.initializer
    private val languageManager by ServiceLocator.languageManager
    private val liveRequestsManager by ServiceLocator.liveRequestsManager
    private val localizationManager by ServiceLocator.localizationManager
    private val purchaseChecker by ServiceLocator.purchaseChecker
    private val rateAppManager by ServiceLocator.rateAppManager
    private val remoteConfigManager by ServiceLocator.remoteConfigManager
    private val sayCatalogueManager by ServiceLocator.sayCatalogueManager
    private val timeDiffer by ServiceLocator.timeDiffer

    /**
     * Starts SayKit's game-start step with the game's SayKitConfig as JSON. Malformed JSON, or JSON
     * that is no object, throws here and nothing starts. The step itself runs in the background;
     * its progress reaches the init-state callback.
     */
    @JvmStatic
    fun init(configJson: String, environmentParams: String?) {
        val callStart = currentDuration.value
        val config = JsonManager.deserializeSayKitConfig(configJson)
        val callDuration = timeDiffer.getDiff(callStart)
        coroutineScopeLogic.launch {
            initializer.initFromGameStart(config, environmentParams, callDuration)
        }
    }

    @JvmStatic
    fun setInitStateChangedCallback(callback: SayKitInitStateChangedCallback) {
        initializer.setInitStateChangedCallback(callback)
    }

    /** Called after each remote config update: at game start, after a manual or attribution reload. */
    @JvmStatic
    fun setRemoteConfigUpdatedCallback(callback: SayKitRemoteConfigUpdatedCallback?) {
        remoteConfigManager.setRemoteConfigUpdatedCallback(callback)
    }

    /**
     * Asks SayKit's server whether the config of sourceVersion moves to this app's version; when the
     * server says so, the remote config reloads and the remote-config-updated callback is told.
     */
    @JvmStatic
    fun requestConfigMigration(sourceVersion: String) {
        coroutineScopeLogic.launch { remoteConfigManager.requestConfigMigration(sourceVersion) }
    }

    /** A Facebook app event; its params as a JSON object (see JsonManager.deserializeBundle), or null. */
    @JvmStatic
    fun logFacebookEvent(eventName: String?, valueToSum: Float, paramsJson: String?) {
        SKManager.LogFacebookEvent(eventName, valueToSum, paramsJson?.let(JsonManager::deserializeBundle))
    }

    /** A Firebase Analytics event; its params as a JSON object, or null. */
    @JvmStatic
    fun logFirebaseEvent(eventName: String?, valueToSum: Float, paramsJson: String?) {
        SKManager.LogFirebaseEvent(eventName, valueToSum, paramsJson?.let(JsonManager::deserializeBundle))
    }

    /**
     * A game exception for Crashlytics: its message and its stack as a JSON array of frames
     * ({"class", "method", "file", "line"}), innermost first. A malformed stack throws here.
     */
    @JvmStatic
    fun logCrashlyticsException(message: String?, stackTraceJson: String) {
        val stackTrace = JsonManager.deserializeStackTrace(stackTraceJson)
        SKManager.LogCrashlyticsException(Throwable(message).apply { this.stackTrace = stackTrace })
    }

    /**
     * The game message of key in the current language as JSON ({"isDefault", "text"}), with {1}..{5}
     * filled by the values given.
     */
    @JvmStatic
    fun getLocalization(key: String, val1: String?, val2: String?, val3: String?, val4: String?, val5: String?): String =
        JsonManager.serializeLocalization(localizationManager.getLocalization(key, val1, val2, val3, val4, val5))

    /** Overrides the language of the game messages with a Unity SystemLanguage code; an unknown code changes nothing. */
    @JvmStatic
    fun overrideLanguage(unityCode: Int) {
        SayKitLanguage.create(unityCode)?.let(languageManager::overrideLanguage)
    }

    /** The device and app as JSON: idfa, idfv, deviceModel, deviceOs, language and version. */
    @JvmStatic
    fun getRuntimeInfo(): String = JsonManager.serializeRuntimeInfo(
        advertisingId = advertisingId.value,
        appVersion = appInfo.version.name,
        deviceId = deviceId.value,
        deviceModel = deviceInfo.name,
        deviceOs = deviceInfo.os,
        language = languageManager.currentLanguage.code,
    )

    /**
     * Asks SayKit's server to confirm an in-app purchase, given as JSON {"price", "currency",
     * "transaction_id"}; the callback is told whether it was confirmed.
     */
    @JvmStatic
    fun checkPurchase(requestJson: String, callback: SayKitInAppProductCallback) {
        coroutineScopeLogic.launch { purchaseChecker.check(requestJson, callback) }
    }

    /** Sends a named request with optional JSON to the live server; the callback gets its answer. */
    @JvmStatic
    fun requestLiveServer(name: String, json: String?, callback: SayKitRequestLiveServerCallback) {
        coroutineScopeLogic.launch { liveRequestsManager.request(name, json, callback) }
    }

    /** Opens the catalogue screen at placement; callback is told the placement once it shows. */
    @JvmStatic
    fun showSayCatalogue(placement: String, params: String?, callback: SayKitSayCatalogShownCallback?) {
        coroutineScopeLogic.launch { sayCatalogueManager.show(placement, params, callback) }
    }

    /** Tells the catalogue's server of an offer from source. */
    @JvmStatic
    fun trackSayCatalogueOffer(source: String) {
        coroutineScopeLogic.launch { sayCatalogueManager.trackOffer(source) }
    }

    /** For a game whose config says customNotificationRequest: asks for notifications now. */
    @JvmStatic
    fun requestNotification() {
        coroutineScopeLogic.launch { NotificationManager.Init() }
    }

    /** Told the push token (empty when denied) after each notification request. */
    @JvmStatic
    fun setNotificationTokenReceivedCallback(callback: SayKitNotificationTokenReceivedCallback) {
        NotificationManager.setNotificationTokenReceivedCallback(callback)
    }

    /** Shows Google Play's in-app review once per install; false when it was shown before. */
    @JvmStatic
    fun showRateApp(): Boolean = rateAppManager.show()

    /** The game's own rate dialog gave rate: recorded, and the review counts as shown. */
    @JvmStatic
    fun showCustomRateApp(rate: Int): Boolean = rateAppManager.showCustom(rate)
    /**
     * Shows an interstitial at the ads place if its place and group rules and a loaded ad allow it;
     * false when none is shown. The callback is told when the shown one closes.
     */
    @JvmStatic
    fun showInterstitial(place: String?, callback: SayKitInterstitialClosedCallback): Boolean =
        AdsManager.showInterstitial(place, callback)

    /**
     * Shows a rewarded ad at the ads place (or an interstitial in its place, as the remote config
     * allows); false when none is shown. The callback is told whether the reward was earned.
     */
    @JvmStatic
    fun showRewarded(place: String?, callback: SayKitRewardedClosedCallback): Boolean =
        AdsManager.showRewarded(place, callback)

    /** Whether the game shows its own popup before an interstitial at the ads place (its group's show_popup 1). */
    @JvmStatic
    fun isInterstitialWithCustomPopup(place: String?): Boolean = AdsManager.IsInterstitialWithCustomPopup(place)

    /** Whether a rewarded ad may show at the ads place: false when the remote config turns the place off. */
    @JvmStatic
    fun isRewardedPlacementAvailable(place: String?): Boolean = AdsManager.isRewardedPlacementAvailable(place)

    @JvmStatic
    fun setAdShownCallback(callback: SayKitAdShownCallback) = AdsManager.setAdShownCallback(callback)

    @JvmStatic
    fun setBannerDisplayedCallback(callback: SayKitBannerDisplayedCallback) = AdsManager.setBannerDisplayedCallback(callback)

    @JvmStatic
    fun setBannerRevenuePaidCallback(callback: SayKitBannerRevenuePaidCallback) = AdsManager.setBannerRevenuePaidCallback(callback)

    @JvmStatic
    fun setInterstitialDisplayedCallback(callback: SayKitInterstitialDisplayedCallback) =
        AdsManager.setInterstitialDisplayedCallback(callback)

    @JvmStatic
    fun setInterstitialRevenuePaidCallback(callback: SayKitInterstitialRevenuePaidCallback) =
        AdsManager.setInterstitialRevenuePaidCallback(callback)

    @JvmStatic
    fun setRewardedDisplayedCallback(callback: SayKitRewardedDisplayedCallback) = AdsManager.setRewardedDisplayedCallback(callback)

    @JvmStatic
    fun setRewardedRevenuePaidCallback(callback: SayKitRewardedRevenuePaidCallback) =
        AdsManager.setRewardedRevenuePaidCallback(callback)

    /** Unity's OnApplicationPause: what is paused (the game or the ad on screen) or that the game resumed. */
    @JvmStatic
    fun onApplicationPause(pauseStatus: Boolean) = AdsManager.OnApplicationPause(pauseStatus)
}
