package pellevan.saykit.feature.remote_config

import okhttp3.HttpUrl

import pellevan.saykit.common.AppKey
import pellevan.saykit.common.RandomValue

interface RemoteConfigUrlFactory {
    /**
     * Returns an OkHttp HttpUrl, so the result is already parsed.
     */
    fun createUrl(): HttpUrl

    interface Dependencies {
        val appKey: AppKey
        val randomValue: RandomValue
    }
}
