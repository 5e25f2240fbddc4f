/*
 * Provides the current time as whole seconds or milliseconds from the shared CurrentDuration
 * source, plus a one-line text dump of SayKitConfig flags.
 */
package pellevan.saykit.domain

import pellevan.saykit.SayKitConfig
import pellevan.saykit.ServiceLocator
import pellevan.shared.platform.CurrentDuration

object SKUtils {
    private val currentDuration: CurrentDuration by ServiceLocator.currentDuration

    @Deprecated("Use currentDuration.value.inWholeSeconds")
    fun getCurrentTimestamp(): Int {
        // toInt keeps only the low 32 bits if the seconds count is larger than the Int range.
        return currentDuration.value.inWholeSeconds.toInt()
    }

    @Deprecated("Use currentDuration.value.inWholeMilliseconds")
    fun getCurrentTimestampMs(): Long {
        return currentDuration.value.inWholeMilliseconds
    }

    fun GetSayKitConfig(sayKitConfig: SayKitConfig): String {
        // Builds one comma-separated key=value line for eight SayKitConfig fields, in this fixed
        // order.
        return "attributionConfigUpdate=${sayKitConfig.attributionConfigUpdate}, customNotificationRequest=${sayKitConfig.customNotificationRequest}, disableAutoBanner=${sayKitConfig.disableAutoBanner}, disableAutoBannerTimeouts=${sayKitConfig.disableAutoBannerTimeouts}, disableBanner=${sayKitConfig.disableBanner}, disableInterstitial=${sayKitConfig.disableInterstitial}, enableSmartInterstitials=${sayKitConfig.enableSmartInterstitials}, overrideAnalyticSegment=${sayKitConfig.overrideAnalyticSegment}"
    }
}
