/*
 * Builds the remote config request URL from the app key and a random value, both supplied through
 * the delegated Dependencies. The host and path are fixed, and the query carries only those two
 * values.
 */
package pellevan.saykit.feature.remote_config

import okhttp3.HttpUrl

import pellevan.saykit.common.AppKey
import pellevan.saykit.common.RandomValue
import pellevan.saykit.util.addQueryParameter

internal interface RemoteConfigUrlFactory {
    fun createUrl(): HttpUrl

    interface Dependencies {
        val appKey: AppKey
        val randomValue: RandomValue
    }
}

/**
 * https://live.api.example/live/config?appKey=…&_=…, the random value keeping caches out.
 */
internal fun RemoteConfigUrlFactory(dependencies: RemoteConfigUrlFactory.Dependencies): RemoteConfigUrlFactory =
    object : RemoteConfigUrlFactory, RemoteConfigUrlFactory.Dependencies by dependencies {
        // Values are read at each call, so every URL gets the current random value.
        // HttpUrl.Builder percent-encodes the query values.
        override fun createUrl(): HttpUrl = HttpUrl.Builder()
            .scheme("https")
            .host("live.api.example")
            .addPathSegment("live")
            .addPathSegment("config")
            .addQueryParameter("appKey", appKey.value)
            .addQueryParameter("_", randomValue.value)
            .build()
    }
