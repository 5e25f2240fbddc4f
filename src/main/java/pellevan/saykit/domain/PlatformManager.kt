/*
 * Gathers platform-level helpers: choosing the privacy policy link by system language, starting
 * ANR tracking from remote config, sending device info as an analytics event, and converting dp
 * sizes to pixels for the banner background. The object keeps no state of its own. Each method
 * reads ServiceLocator services or SKManager.remoteConfig when it is called, so config changes
 * apply on the next call.
 */
package pellevan.saykit.domain

import android.util.DisplayMetrics
import kotlin.time.DurationUnit
import kotlin.time.toDuration
import pellevan.saykit.SKManager
import pellevan.saykit.SayKitLanguage
import pellevan.saykit.ServiceLocator
import pellevan.saykit.common.AnrTracker
import pellevan.saykit.feature.language.LanguageManager
import pellevan.saykit.model.AnrType
import pellevan.saykit.platform.Logger
import pellevan.shared.manager.JsonManager
import pellevan.shared.platform.SystemInfo

object PlatformManager {
    private val anrTracker: AnrTracker by ServiceLocator.anrTracker
    private val languageManager: LanguageManager by ServiceLocator.languageManager
    private val logger: Logger by ServiceLocator.logger
    private val sharedJsonManager: JsonManager by ServiceLocator.sharedJsonManager
    private val systemInfo: SystemInfo by ServiceLocator.systemInfo

    fun GetPrivacyPolicyLink(): String {
        // Only a Chinese system language gets the separate link; every other language gets the
        // default one.
        return if (languageManager.systemLanguage == SayKitLanguage.Chinese) {
            "https://company.example/privacy-policy-cn"
        } else {
            "https://company.example/privacy-policy"
        }
    }

    fun InitANRService() {
        // Only the exact value 1 turns tracking on; the timeout is read as seconds, so 5 becomes a
        // 5-second duration.
        if (SKManager.remoteConfig.settings.anr_service_enabled == 1) {
            val type = AnrType.create(SKManager.remoteConfig.settings.anr_service_type)
            anrTracker.start(
                SKManager.remoteConfig.settings.anr_service_timeout.toDuration(DurationUnit.SECONDS),
                type
            )
        }
    }

    @Suppress("SwallowedException")
    fun TrackDeviceInfo() {
        // Any Throwable from serialization is logged through SayKitDebug and ends the method
        // without an event; an empty string also sends nothing.
        val systemInfoString = try {
            sharedJsonManager.serializeSystemInfoToString()
        } catch (e: Throwable) {
            SayKitDebug.Log(e.message ?: "")
            return
        }
        if (systemInfoString.isNotEmpty()) {
            AnalyticsEvent.trackEvent(
                event = "device_info",
                extra1 = systemInfoString,
            )
        }
    }

    fun dpToPx(dp: Int): Int {
        // Integer math multiplies before dividing by 160 to keep precision: 50 dp at 480 dpi gives
        // 50*480/160 = 150; fractions are cut off, so 1 dp at 240 dpi gives 1.
        return dp * systemInfo.calculateScreen().dpi / DisplayMetrics.DENSITY_DEFAULT
    }

    fun getBackgroundBannerSize(): Int {
        val bannerHeightDp = MaxMediationWrapper.maxAdFormat.size.height
        val paddingDp = SKManager.remoteConfig.ads_settings.banner_bg_padding
        logger.logDebug("[PlatformManager][backgroundBannerSize] bannerHeightDp=$bannerHeightDp, paddingDp=$paddingDp")
        // Negative values are clamped to 0 separately; for example, height 50 and padding -4 give
        // 50 dp, which is 100 px at 320 dpi.
        val heightDp = maxOf(0, bannerHeightDp) + maxOf(0, paddingDp)
        val heightPx = dpToPx(heightDp)
        logger.logDebug("[PlatformManager][backgroundBannerSize] heightDp=$heightDp, heightPx=$heightPx")
        return heightPx
    }
}
