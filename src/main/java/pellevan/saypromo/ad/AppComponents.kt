/*
 * Lists the objects the ad code shares as read-only properties: its configuration, the coroutine
 * scope, the clock, the advertising and device ids, app, SDK, protocol and device details, and
 * text helpers.
 */
package pellevan.saypromo.ad

import kotlinx.coroutines.CoroutineScope
import pellevan.shared.common.AppInfo
import pellevan.shared.common.DateTimeFormatter
import pellevan.shared.manager.AdvertisingIdManager
import pellevan.shared.manager.Base64Manager
import pellevan.shared.manager.DeviceIdManager
import pellevan.shared.platform.CurrentDuration

internal interface AppComponents {
    val adConfig: AdConfig

    val scope: CoroutineScope

    /**
     * Time since the epoch, the value that dateTimeFormatter writes as text.
     */
    val currentDuration: CurrentDuration

    val advertisingIdManager: AdvertisingIdManager

    val deviceIdManager: DeviceIdManager

    val sdkInfo: SdkInfo

    val protocolInfo: ProtocolInfo

    val appInfo: AppInfo

    val bidResponseParser: Marker

    val deviceInfo: DeviceInfo

    val base64Manager: Base64Manager

    val dateTimeFormatter: DateTimeFormatter
}
