/*
 * Builds the HTTPS ping URL for live updates. Each call reads the app, device, config, clock and
 * playing-time values at that moment and adds them as query parameters, together with the
 * request's kind. Interstitial data and floor extras are added only when the request carries them.
 */
package pellevan.saykit.feature.live_updates

import com.google.gson.reflect.TypeToken
import okhttp3.HttpUrl
import pellevan.saykit.common.AdvertisingId
import pellevan.saykit.common.AppKey
import pellevan.saykit.common.DeviceId
import pellevan.saykit.common.ExperimentDeviceId
import pellevan.saykit.common.FirstLaunchTime
import pellevan.saykit.common.SdkInfo
import pellevan.saykit.feature.playing_time.PlayingTimeManager
import pellevan.saykit.feature.remote_config.RemoteConfigManager
import pellevan.saykit.unity.JsonUtility
import pellevan.saykit.util.addQueryParameter
import pellevan.saykit.util.putQuery
import pellevan.shared.common.AppInfo
import pellevan.shared.common.CurrentDateTime
import pellevan.shared.platform.CurrentDuration

internal interface LiveUpdatesHttpUrlFactory {
    fun create(request: LiveUpdatesRequest): HttpUrl

    interface Dependencies {
        val advertisingId: AdvertisingId
        val appInfo: AppInfo
        val appKey: AppKey
        val currentDateTime: CurrentDateTime
        val currentDuration: CurrentDuration
        val deviceId: DeviceId
        val experimentDeviceId: ExperimentDeviceId
        val firstLaunchTime: FirstLaunchTime
        val playingTimeManager: PlayingTimeManager
        val remoteConfigManager: RemoteConfigManager
        val sdkInfo: SdkInfo
    }
}

internal fun LiveUpdatesHttpUrlFactory(
    dependencies: LiveUpdatesHttpUrlFactory.Dependencies
): LiveUpdatesHttpUrlFactory {
    return LiveUpdatesHttpUrlFactoryImpl(dependencies)
}

private class LiveUpdatesHttpUrlFactoryImpl(
    dependencies: LiveUpdatesHttpUrlFactory.Dependencies
):
    LiveUpdatesHttpUrlFactory,
    LiveUpdatesHttpUrlFactory.Dependencies by dependencies
{
    // No URL is cached; every call builds a new one, so values can differ between calls.
    override fun create(request: LiveUpdatesRequest): HttpUrl {
        return HttpUrl.Builder().apply {
            scheme("https")
            host("live.example")
            addPathSegment("live")
            addPathSegment("ping")
            addQueryParameter("appKey", appKey.value)
            addQueryParameter("idfa", advertisingId.value)
            addQueryParameter("idfv", deviceId.value)
            // Durations are sent as whole seconds, truncated, so 90.7 s goes out as 90.
            addQueryParameter("installTs", firstLaunchTime.value.inWholeSeconds)
            addQueryParameter("kind", request.kind)
            addQueryParameter("ptime", playingTimeManager.value.inWholeSeconds)
            addQueryParameter("saykit", sdkInfo.code)
            // The segment comes from the remote config runtime held at call time.
            addQueryParameter("segment", remoteConfigManager.remoteConfig.runtime.segment)
            addQueryParameter("ts", currentDuration.value.inWholeSeconds)
            addQueryParameter("version", appInfo.version.name)
            putQuery("client_time", currentDateTime.valueWithTimezone)
            putQuery("edid", experimentDeviceId.value)
            // int_cpm and int_network are added together or not at all.
            if (request.interstitial != null) {
                addQueryParameter("int_cpm", request.interstitial.cpm)
                addQueryParameter("int_network", request.interstitial.network)
            }
            if (request.floorExtra != null) {
                // The list goes out as one JSON array string in extra, for example ["a","b"]; the
                // explicit List<String> type tells the serializer what it holds.
                addQueryParameter(
                    "extra",
                    JsonUtility.serializeString(
                        any = request.floorExtra,
                        type = object:
                            TypeToken<List<String>>()
                        {}.type
                    )
                )
            }
        }.build()
    }
}
