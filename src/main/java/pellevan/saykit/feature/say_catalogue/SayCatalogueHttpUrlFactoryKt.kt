/*
 * Builds the catalogue URLs from values read fresh from the dependencies on every call. The init
 * URL goes to the CDN host with device, memory, locale and config-hash details. The offer URL goes
 * to the API host under api/v1/track with event "offer". Client time, country, edid and source
 * type go through putQuery, and the other parameters go through addQueryParameter.
 */
package pellevan.saykit.feature.say_catalogue

import okhttp3.HttpUrl

import pellevan.saykit.util.addQueryParameter
import pellevan.saykit.util.putQuery

internal fun SayCatalogueHttpUrlFactory(dependencies: SayCatalogueHttpUrlFactory.Dependencies): SayCatalogueHttpUrlFactory =
    object : SayCatalogueHttpUrlFactory, SayCatalogueHttpUrlFactory.Dependencies by dependencies {
        override fun createInit(disableCache: Boolean): HttpUrl {
            // The first start time stored on the device is formatted on each call and sent as the
            // install date.
            val installDate = dateTimeFormatter.format(storage.firstStartTime)

            return HttpUrl.Builder()
                .scheme("https")
                .host("catalogue.cdn.example")
                .addQueryParameter("_", randomValue.value)
                .addQueryParameter("appkey", appKey.value)
                .addQueryParameter("device_id", deviceId.value)
                .addQueryParameter("device_name", deviceInfo.name)
                .addQueryParameter("disable_say_catalogue_cache", if (disableCache) 1 else 0)
                .addQueryParameter("free_memory", memoryInfo.free)
                .addQueryParameter("hash", remoteConfigManager.remoteConfig.runtime.hash)
                .addQueryParameter("idfa", advertisingId.value)
                .addQueryParameter("install_date", installDate)
                .addQueryParameter("lng", languageManager.systemLanguageCode)
                .addQueryParameter("saykit", sdkInfo.code)
                .addQueryParameter("total_memory", memoryInfo.total)
                .addQueryParameter("version", appInfo.version.name)
                .putQuery("client_time", currentDateTime.valueWithTimezone)
                .putQuery("country", countryCode.value)
                .putQuery("edid", experimentDeviceId.value)
                .build()
        }

        // Names differ from the init URL: the device id is sent as "idfv" instead of "device_id",
        // the language as "lang" instead of "lng", the app version as "app_version" instead of
        // "version", and the SDK code as "saykit_version" instead of "saykit". Servers read these
        // names, so they must be kept as they are.
        override fun createTrackOffer(source: String): HttpUrl {
            val installDate = dateTimeFormatter.format(storage.firstStartTime)

            return HttpUrl.Builder()
                .scheme("https")
                .host("catalog.api.example")
                .addPathSegment("api")
                .addPathSegment("v1")
                .addPathSegment("track")
                .addQueryParameter("app_version", appInfo.version.name)
                .addQueryParameter("appkey", appKey.value)
                .addQueryParameter("event", "offer")
                .addQueryParameter("idfa", advertisingId.value)
                .addQueryParameter("idfv", deviceId.value)
                .addQueryParameter("install_date", installDate)
                .addQueryParameter("lang", languageManager.systemLanguageCode)
                .addQueryParameter("saykit_version", sdkInfo.code)
                .putQuery("client_time", currentDateTime.valueWithTimezone)
                .putQuery("country", countryCode.value)
                .putQuery("edid", experimentDeviceId.value)
                .putQuery("source_type", source)
                .build()
        }
    }
