package pellevan.saykit.platform

import android.content.Context
import okhttp3.OkHttpClient

/**
 * Uploads analytics events, each a JSON object, to SayKit's events server.
 */
internal interface EventsSender {
    /**
     * Events given before this wait, and go out once the app key is known.
     */
    fun startSending(appKey: String)

    fun send(isImmediately: Boolean, isPriority: Boolean, json: String)

    interface Dependencies {
        val context: Context
        val okHttpClientEvents: OkHttpClient
    }
}
