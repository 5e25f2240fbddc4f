/*
 * Declares the contract for live server requests: a suspending request that takes a name, optional
 * JSON and a callback for the outcome. Dependencies lists the values and services an
 * implementation is built from.
 */
package pellevan.saykit.feature.live_requests

import pellevan.saykit.SayKitRequestLiveServerCallback
import pellevan.saykit.common.AdvertisingId
import pellevan.saykit.common.AppKey
import pellevan.saykit.common.CoroutineContexts
import pellevan.saykit.common.DeviceId
import pellevan.saykit.common.DeviceInfo
import pellevan.saykit.common.EventsTracker
import pellevan.saykit.common.ExperimentDeviceId
import pellevan.saykit.common.FirstLaunchTime
import pellevan.saykit.common.NetworkClient
import pellevan.saykit.common.SdkInfo
import pellevan.saykit.feature.remote_config.RemoteConfigManager
import pellevan.saykit.platform.FirebaseCrashlyticsWrapper
import pellevan.shared.common.AppInfo
import pellevan.shared.common.CurrentDateTime
import pellevan.shared.common.TimeDiffer
import pellevan.shared.platform.CurrentDuration

internal interface LiveRequestsManager {
    /**
     * Suspends the caller, so it must be called from a coroutine; json may be null when there is
     * no body to send.
     */
    suspend fun request(
        name: String,
        json: String?,
        callback: SayKitRequestLiveServerCallback
    )

    /**
     * Implementations receive these through the Dependencies object passed to them.
     */
    interface Dependencies {
        val advertisingId: AdvertisingId
        val appInfo: AppInfo
        val appKey: AppKey
        val coroutineContexts: CoroutineContexts
        val currentDateTime: CurrentDateTime
        val currentDuration: CurrentDuration
        val deviceId: DeviceId
        val deviceInfo: DeviceInfo
        val eventsTracker: EventsTracker
        val experimentDeviceId: ExperimentDeviceId
        val firebaseCrashlyticsWrapper: FirebaseCrashlyticsWrapper
        val firstLaunchTime: FirstLaunchTime
        val networkClient: NetworkClient
        val remoteConfigManager: RemoteConfigManager
        val sdkInfo: SdkInfo
        val timeDiffer: TimeDiffer
    }
}
