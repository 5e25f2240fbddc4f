/*
 * Builds the JSON string sent when an Adjust attribution is reported. createLiveRequestJson
 * supplies the shared base object, and this code adds the attribution fields to it. The anonymous
 * object gets every dependency value by delegation from the given Dependencies.
 */
package pellevan.saykit.feature.attribution

import com.adjust.sdk.AdjustAttribution
import pellevan.saykit.common.AdvertisingId
import pellevan.saykit.common.AppKey
import pellevan.saykit.common.AppVersionWithSegment
import pellevan.saykit.common.DeviceId
import pellevan.saykit.common.ExperimentDeviceId
import pellevan.saykit.common.FirstLaunchTime
import pellevan.saykit.common.FirstStart
import pellevan.saykit.common.LiveRequestFields
import pellevan.saykit.common.createLiveRequestJson
import pellevan.saykit.common.SdkInfo
import pellevan.saykit.feature.remote_config.RemoteConfigManager
import pellevan.saykit.util.putProperty
import pellevan.shared.common.AppInfo
import pellevan.shared.common.CurrentDateTime
import pellevan.shared.platform.CurrentDuration

/**
 * Both overloads build the same JSON; only the second writes an attempt number.
 */
internal interface AttributionJsonFactory {
    fun createJson(attribution: AdjustAttribution): String
    fun createJson(attribution: AdjustAttribution, attempt: Int): String

    interface Dependencies {
        val advertisingId: AdvertisingId
        val appInfo: AppInfo
        val appKey: AppKey
        val appVersionWithSegment: AppVersionWithSegment
        val currentDateTime: CurrentDateTime
        val currentDuration: CurrentDuration
        val deviceId: DeviceId
        val experimentDeviceId: ExperimentDeviceId
        val firstLaunchTime: FirstLaunchTime
        val firstStart: FirstStart
        val remoteConfigManager: RemoteConfigManager
        val sdkInfo: SdkInfo
    }
}

/**
 * The app and device as the remote config request names them, the attribution's network and
 * Facebook install referrer, the config hash held and, when given, the attempt number.
 */
internal fun AttributionJsonFactory(dependencies: AttributionJsonFactory.Dependencies): AttributionJsonFactory =
    object : AttributionJsonFactory, AttributionJsonFactory.Dependencies by dependencies, LiveRequestFields {
        // Passing null leaves the attempt key out entirely.
        override fun createJson(attribution: AdjustAttribution): String = create(attribution, null)

        override fun createJson(attribution: AdjustAttribution, attempt: Int): String = create(attribution, attempt)

        private fun create(attribution: AdjustAttribution, attempt: Int?): String = createLiveRequestJson().apply {
            addProperty("first_start", firstStart.value)
            // The hash is read on each call, so it reflects whatever remote config is held at that
            // moment.
            addProperty("hash", remoteConfigManager.remoteConfig.runtime.hash)
            putProperty("network", attribution.network)
            putProperty("fb_install_referrer", attribution.fbInstallReferrer)
            // Only the attempt overload reaches here with a value, so createJson(a, 2) adds
            // "attempt": 2.
            if (attempt != null) addProperty("attempt", attempt)
        }.toString()
    }
