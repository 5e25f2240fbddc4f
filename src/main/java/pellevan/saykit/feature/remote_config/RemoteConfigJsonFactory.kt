package pellevan.saykit.feature.remote_config

import com.google.gson.JsonObject
import pellevan.saykit.common.AdvertisingId
import pellevan.saykit.common.AppKey
import pellevan.saykit.common.AppVersionWithSegment
import pellevan.saykit.common.DeviceId
import pellevan.saykit.common.ExperimentDeviceId
import pellevan.saykit.common.FirstLaunchTime
import pellevan.saykit.common.SdkInfo
import pellevan.saykit.util.putProperty
import pellevan.shared.common.AppInfo
import pellevan.shared.common.CurrentDateTime
import pellevan.shared.platform.CurrentDuration

/**
 * The body of a remote config request: the app and device, as the migration request names them,
 * the protocol version (1: one JSON config; 2: blocks applied onto the config held) and, for
 * version 2, the hash of the config held.
 */
internal interface RemoteConfigJsonFactory {
    fun createJson(configVersion: Int): String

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
        val remoteConfigManager: RemoteConfigManager
        val sdkInfo: SdkInfo
    }
}

internal fun RemoteConfigJsonFactory(dependencies: RemoteConfigJsonFactory.Dependencies): RemoteConfigJsonFactory =
    object : RemoteConfigJsonFactory, RemoteConfigJsonFactory.Dependencies by dependencies {
        override fun createJson(configVersion: Int): String = JsonObject().apply {
            addProperty("appKey", appKey.value)
            addProperty("config_version", appVersionWithSegment.value)
            addProperty("idfa", advertisingId.value)
            addProperty("idfv", deviceId.value)
            addProperty("installTs", firstLaunchTime.value.inWholeSeconds)
            addProperty("saykit", sdkInfo.code)
            addProperty("ts", currentDuration.value.inWholeSeconds)
            addProperty("version", appInfo.version.name)
            addProperty("client_time", currentDateTime.valueWithTimezone)
            putProperty("edid", experimentDeviceId.value)
            addProperty("rc_version", configVersion)
            if (configVersion == 2) addProperty("hash", remoteConfigManager.remoteConfig.runtime.hash)
        }.toString()
    }
