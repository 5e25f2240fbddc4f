package pellevan.bridge.unity

import kotlinx.coroutines.launch
import pellevan.bridge.unity.manager.JsonManager
import pellevan.saykit.SayKitAdShownCallback
import pellevan.saykit.SayKitBannerDisplayedCallback
import pellevan.saykit.SayKitBannerRevenuePaidCallback
import pellevan.saykit.SayKitInitStateChangedCallback
import pellevan.saykit.SayKitInterstitialClosedCallback
import pellevan.saykit.SayKitInterstitialDisplayedCallback
import pellevan.saykit.SayKitInterstitialRevenuePaidCallback
import pellevan.saykit.SayKitRemoteConfigUpdatedCallback
import pellevan.saykit.SayKitRewardedClosedCallback
import pellevan.saykit.SayKitRewardedDisplayedCallback
import pellevan.saykit.SayKitRewardedRevenuePaidCallback
import pellevan.saykit.ServiceLocator
import pellevan.saykit.domain.AdsManager

/**
 * What the Unity game calls (AndroidJavaClass("pellevan.bridge.unity.SayKitBridge").CallStatic).
 * SayKit's app-start step has run before the game starts, from the library's manifest.
 */
object SayKitBridge {
    private val coroutineScopeLogic by ServiceLocator.coroutineScopeLogic
    private val currentDuration by ServiceLocator.currentDuration
    private val initializer by ServiceLocator.initializer
    private val remoteConfigManager by ServiceLocator.remoteConfigManager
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
