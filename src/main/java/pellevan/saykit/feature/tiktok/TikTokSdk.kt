/*
 * Wraps TikTok's Business SDK. init reads both ids from remote config and starts the SDK at most
 * once, and trackLevelStarted forwards events only after that start went through.
 */
package pellevan.saykit.feature.tiktok

import android.content.Context
import com.tiktok.TikTokBusinessSdk
import pellevan.saykit.feature.remote_config.RemoteConfigManager
import pellevan.saykit.platform.Logger
import pellevan.shared.util.trimOrNullIfBlank

/**
 * TikTok's Business SDK, started with the ids in remote config ads_settings (tiktok_appId,
 * tiktok_id). Without both ids it is never started and tracks nothing.
 */
internal interface TikTokSdk {
    fun init()
    fun trackLevelStarted()

    interface Dependencies {
        val context: Context
        val logger: Logger
        val remoteConfigManager: RemoteConfigManager
    }
}

internal fun TikTokSdk(dependencies: TikTokSdk.Dependencies): TikTokSdk =
    object : TikTokSdk, TikTokSdk.Dependencies by dependencies {
        // Volatile because trackLevelStarted is not synchronized and may read the flag on another
        // thread than init.
        @Volatile
        private var initialized = false

        @Synchronized
        override fun init() {
            // A call that found an id missing leaves the flag false, so a later call can still
            // start the SDK.
            if (initialized) return
            val adsSettings = remoteConfigManager.remoteConfig.ads_settings
            val appId = adsSettings.tiktok_appId.trimOrNullIfBlank
            val ttAppId = adsSettings.tiktok_id.trimOrNullIfBlank
            logger.logDebug("[TikTokSdk][init] appId=$appId ttAppId=$ttAppId")
            if (appId == null || ttAppId == null) return
            TikTokBusinessSdk.initializeSdk(
                TikTokBusinessSdk.TTConfig(context)
                    .setAppId(appId)
                    .setTTAppId(ttAppId)
            )
            // Set only after initializeSdk returns, so if it throws, the flag stays false.
            initialized = true
        }

        // A level start is TikTok's standard AchieveLevel event.
        override fun trackLevelStarted() {
            if (!initialized) return
            TikTokBusinessSdk.trackEvent("AchieveLevel")
        }
    }
