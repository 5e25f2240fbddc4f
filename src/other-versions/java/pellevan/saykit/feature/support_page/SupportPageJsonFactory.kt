/*
 * Declares a factory that turns a request id and optional extra text into a JSON string for the
 * support page. Its dependencies gather app, device, advertising, session, language, remote
 * config, date and SDK sources that an implementation can read when it fills the JSON.
 */
package pellevan.saykit.feature.support_page

import pellevan.saykit.common.AdvertisingId
import pellevan.saykit.common.AppKey
import pellevan.saykit.common.CurrentSession
import pellevan.saykit.common.DeviceId
import pellevan.saykit.common.DeviceInfo
import pellevan.saykit.common.ExperimentDeviceId
import pellevan.saykit.common.SdkInfo
import pellevan.saykit.feature.language.LanguageManager
import pellevan.saykit.feature.remote_config.RemoteConfigManager
import pellevan.saykit.platform.Logger
import pellevan.shared.common.AppInfo
import pellevan.shared.common.CurrentDateTime

internal interface SupportPageJsonFactory {
    /**
     * The result is a JSON string, not a parsed object, and extra may be null.
     */
    fun create(requestId: String, extra: String?): String

    interface Dependencies {
        val appInfo: AppInfo
        val appKey: AppKey
        val advertisingId: AdvertisingId
        val currentDateTime: CurrentDateTime
        val currentSession: CurrentSession
        val deviceId: DeviceId
        val deviceInfo: DeviceInfo
        val experimentDeviceId: ExperimentDeviceId
        val languageManager: LanguageManager
        val logger: Logger
        val remoteConfigManager: RemoteConfigManager
        val sdkInfo: SdkInfo
    }
}
