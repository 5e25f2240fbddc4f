/*
 * Defines how a purchase gets checked, in two forms. One takes a request as JSON text and reports
 * its result through a SayKitInAppProductCallback. The other takes a typed request and returns a
 * typed response. Both are suspend functions, so they must run in a coroutine. Dependencies lists
 * the services an implementation is given.
 */
package pellevan.saykit.feature.purchase.checker

import pellevan.saykit.SayKitInAppProductCallback
import pellevan.saykit.common.AdvertisingId
import pellevan.saykit.common.AppKey
import pellevan.saykit.common.CoroutineContexts
import pellevan.saykit.common.DeviceId
import pellevan.saykit.common.EventsTracker
import pellevan.saykit.common.ExperimentDeviceId
import pellevan.saykit.common.JsonParser
import pellevan.saykit.common.NetworkClient
import pellevan.saykit.common.SdkInfo
import pellevan.saykit.feature.live_updates.LiveUpdatesManager
import pellevan.saykit.platform.FirebaseCrashlyticsWrapper
import pellevan.saykit.platform.Logger
import pellevan.shared.common.AppInfo
import pellevan.shared.common.CurrentDateTime
import pellevan.shared.platform.CurrentDuration

internal interface PurchaseChecker {
    /**
     * The result arrives through the callback rather than as a return value.
     */
    suspend fun check(requestJson: String, callback: SayKitInAppProductCallback)
    /**
     * Suspends until the response object is available.
     */
    suspend fun check(requestDto: PurchaseCheckerRequestDto): PurchaseCheckerResponseDto

    interface Dependencies {
        val advertisingId: AdvertisingId
        val appInfo: AppInfo
        val appKey: AppKey
        val coroutineContexts: CoroutineContexts
        val currentDateTime: CurrentDateTime
        val currentDuration: CurrentDuration
        val deviceId: DeviceId
        val eventsTracker: EventsTracker
        val experimentDeviceId: ExperimentDeviceId
        val firebaseCrashlyticsWrapper: FirebaseCrashlyticsWrapper
        val jsonParser: JsonParser
        val liveUpdatesManager: LiveUpdatesManager
        val logger: Logger
        val networkClient: NetworkClient
        val sdkInfo: SdkInfo
    }
}
