/*
 * Declares the two catalogue URLs, one to initialise the catalogue and one to report an offer,
 * together with the bundle of device, app, locale, memory, time and storage values they are built
 * from.
 */
package pellevan.saykit.feature.say_catalogue

import okhttp3.HttpUrl

import pellevan.saykit.common.AdvertisingId
import pellevan.saykit.common.AppKey
import pellevan.saykit.common.CountryCode
import pellevan.saykit.common.DeviceId
import pellevan.saykit.common.DeviceInfo
import pellevan.saykit.common.ExperimentDeviceId
import pellevan.saykit.common.MemoryInfo
import pellevan.saykit.common.RandomValue
import pellevan.saykit.common.SdkInfo
import pellevan.saykit.common.Storage
import pellevan.saykit.feature.language.LanguageManager
import pellevan.saykit.feature.remote_config.RemoteConfigManager
import pellevan.shared.common.AppInfo
import pellevan.shared.common.CurrentDateTime
import pellevan.shared.common.DateTimeFormatter

internal interface SayCatalogueHttpUrlFactory {
    /**
     * The Boolean is sent as the query value 1 or 0 under "disable_say_catalogue_cache".
     */
    fun createInit(disableCache: Boolean): HttpUrl

    /**
     * `source` is sent unchanged as "source_type".
     */
    fun createTrackOffer(source: String): HttpUrl

    /**
     * The implementation reaches these through delegation, so each URL uses whatever values they
     * hold at the moment it is built.
     */
    interface Dependencies {
        val advertisingId: AdvertisingId
        val appInfo: AppInfo
        val appKey: AppKey
        val countryCode: CountryCode
        val currentDateTime: CurrentDateTime
        val dateTimeFormatter: DateTimeFormatter
        val deviceId: DeviceId
        val deviceInfo: DeviceInfo
        val experimentDeviceId: ExperimentDeviceId
        val languageManager: LanguageManager
        val memoryInfo: MemoryInfo
        val randomValue: RandomValue
        val remoteConfigManager: RemoteConfigManager
        val sdkInfo: SdkInfo
        val storage: Storage
    }
}
