package pellevan.saykit.common

import com.google.gson.JsonObject
import pellevan.saykit.util.putProperty
import pellevan.shared.common.AppInfo
import pellevan.shared.common.CurrentDateTime
import pellevan.shared.platform.CurrentDuration

/**
 * The app and the device, as SayKit's requests to its live server name them.
 */
internal interface LiveRequestFields {
    val advertisingId: AdvertisingId
    val appInfo: AppInfo
    val appKey: AppKey
    val appVersionWithSegment: AppVersionWithSegment
    val currentDateTime: CurrentDateTime
    val currentDuration: CurrentDuration
    val deviceId: DeviceId
    val experimentDeviceId: ExperimentDeviceId
    val firstLaunchTime: FirstLaunchTime
    val sdkInfo: SdkInfo
}

/**
 * A JSON object that holds them; a request adds its own fields to it.
 */
internal fun LiveRequestFields.createLiveRequestJson(): JsonObject = JsonObject().apply {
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
}
