/*
 * Serves the game's named live server requests. request checks the remote config switch; otherwise
 * load times one network call to the live request endpoint, reports it as an sk_live_request event
 * and turns any failure into an empty answer. The answer then goes to the game's callback on the
 * work context. The URL carries the app, device, ids, install and current times and segment as
 * query parameters, and the body is the game's JSON. Failures also go through trackError.
 */
package pellevan.saykit.feature.live_requests

import java.util.concurrent.CancellationException
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.withContext
import okhttp3.HttpUrl
import pellevan.saykit.SayKitRequestLiveServerCallback
import pellevan.saykit.util.addQueryParameter
import pellevan.saykit.util.asBoolean
import pellevan.saykit.util.putQuery

internal fun LiveRequestsManager(dependencies: LiveRequestsManager.Dependencies): LiveRequestsManager =
    LiveRequestsManagerImpl(dependencies)

/**
 * The callback always runs: with the server's answer, or with an empty string when live requests
 * are disabled by the remote config or the request fails.
 */
private class LiveRequestsManagerImpl(
    dependencies: LiveRequestsManager.Dependencies
) :
    LiveRequestsManager,
    LiveRequestsManager.Dependencies by dependencies
{
    override suspend fun request(
        name: String,
        json: String?,
        callback: SayKitRequestLiveServerCallback
    ) {
        // When disabled, load is skipped, so no network call is made and no sk_live_request event
        // is sent.
        val response = if (remoteConfigManager.remoteConfig.runtime.disable_live_request.asBoolean) {
            ""
        } else {
            load(name, json)
        }
        // The game is called on the work context.
        withContext(coroutineContexts.work) {
            callback.onRequestLiveServer(response)
        }
    }

    // A request without json sends an empty JSON object. The time taken goes in param1 as
    // milliseconds, whether the request succeeds or not.
    private suspend fun load(name: String, json: String?): String {
        // The start time is taken before the URL is built, so param1 covers building, sending and
        // reading. For example, a call that ends 1.25 s later gives 1250.
        val start = currentDuration.value
        val response = try {
            // Building the URL sits inside the try, so anything it throws is handled as a failed
            // request.
            val url = createUrl(name)
            withContext(coroutineContexts.work) {
                networkClient.requestString(url, TIMEOUT, json ?: "{}")
            }
        } catch (exception: CancellationException) {
            // Cancellation is rethrown so the coroutine stops. Without this it would be tracked as
            // an error and the callback would still be called.
            throw exception
        } catch (throwable: Throwable) {
            // On failure, sk_exception is sent before sk_live_request, so one failed call gives
            // two events.
            trackError("[LiveRequests][request]", throwable)
            // Null marks the failure: it selects "error" below and becomes an empty string on
            // return.
            null
        }
        eventsTracker.track(
            "sk_live_request",
            param1 = timeDiffer.getDiff(start).inWholeMilliseconds.toInt(),
            extra = name,
            extra2 = if (response != null) "success" else "error",
        )
        return response.orEmpty()
    }

    // ts and installTs are sent as whole seconds, and segment comes from the remote config held at
    // call time.
    private fun createUrl(name: String): HttpUrl = HttpUrl.Builder()
        .scheme("https")
        .host("live.api.example")
        .addPathSegment("live")
        .addPathSegment("request")
        .addQueryParameter("appKey", appKey.value)
        .addQueryParameter("device", deviceInfo.name)
        .addQueryParameter("idfa", advertisingId.value)
        .addQueryParameter("idfv", deviceId.value)
        .addQueryParameter("installTs", firstLaunchTime.value.inWholeSeconds)
        .addQueryParameter("name", name)
        .addQueryParameter("saykit", sdkInfo.code)
        .addQueryParameter("segment", remoteConfigManager.remoteConfig.runtime.segment)
        .addQueryParameter("ts", currentDuration.value.inWholeSeconds)
        .addQueryParameter("version", appInfo.version.name)
        .putQuery("client_time", currentDateTime.valueWithTimezone)
        .putQuery("edid", experimentDeviceId.value)
        .build()

    // Reports to an "sk_exception" event and Crashlytics.
    private fun trackError(message: String, throwable: Throwable) {
        eventsTracker.track(
            "sk_exception",
            extra = message,
            extra2 = throwable.message,
        )
        firebaseCrashlyticsWrapper.recordException(throwable)
    }
}

/**
 * File-private limit passed to each requestString call.
 */
private val TIMEOUT = 5.seconds
