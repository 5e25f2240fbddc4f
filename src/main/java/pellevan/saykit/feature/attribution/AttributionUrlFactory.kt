/*
 * Builds the attribution endpoint URL from the app key alone. The factory returns an object that
 * delegates to its dependencies, so each createUrl call reads appKey again.
 */
package pellevan.saykit.feature.attribution

import okhttp3.HttpUrl
import pellevan.saykit.common.AppKey

/**
 * Where AttributionManager posts the attribution JSON.
 */
internal interface AttributionUrlFactory {
    fun createUrl(): HttpUrl

    interface Dependencies {
        val appKey: AppKey
    }
}

/**
 * https://live.api.example/live/attribution?appKey=…, beside the config and migrate endpoints.
 */
internal fun AttributionUrlFactory(dependencies: AttributionUrlFactory.Dependencies): AttributionUrlFactory =
    object : AttributionUrlFactory, AttributionUrlFactory.Dependencies by dependencies {
        // OkHttp's addQueryParameter encodes the key's value, so characters such as spaces or
        // ampersands are escaped and cannot split the query.
        override fun createUrl(): HttpUrl = HttpUrl.Builder()
            .scheme("https")
            .host("live.api.example")
            .addPathSegment("live")
            .addPathSegment("attribution")
            .addQueryParameter("appKey", appKey.value)
            .build()
    }
