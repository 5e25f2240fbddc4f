/*
 * Builds debug-event URLs and hands them to the URL queue. sendDebugEvent returns at once while
 * the debug switch is off. Otherwise it numbers the event and measures the time since the request
 * started. It then reads app and device details through the request context and queues a URL that
 * carries all of them as query parameters. addPendingUrl queues a URL it is given as is. Every
 * dependency comes from SayPromoComponent by delegation.
 */
package pellevan.saypromo.ad

import java.util.concurrent.atomic.AtomicLong
import okhttp3.HttpUrl
import pellevan.saypromo.SayPromoComponent
import pellevan.shared.util.asString
import pellevan.shared.util.orEmpty

internal class DebugReporter(
    val components: SayPromoComponent,
) : DebugDependencies by components {
    /**
     * Counts events across every request of this reporter. It is incremented before each event is
     * sent, so the first event carries sequence 1.
     */
    val sequence = AtomicLong(0L)

    /**
     * Queues url unchanged and does not check the debug switch.
     */
    fun addPendingUrl(url: HttpUrl) {
        urlQueue.enqueue(url)
    }

    /**
     * debugString and debugInt are sent as empty values when left out.
     */
    fun sendDebugEvent(request: AdRequest, event: String, debugString: String? = null, debugInt: Long? = null) {
        // The delegated property is read once, so the lock and the read use the same switch
        // object.
        val debugSwitch = debugSwitch
        val enabled = synchronized(debugSwitch) { debugSwitch.enabled }
        if (!enabled) {
            return
        }
        // Taken only after the switch check, so events that are skipped use up no sequence
        // numbers.
        val sequence = sequence.incrementAndGet()
        // Milliseconds since request.startTimestamp, as timeDiffer works them out.
        val difftime = timeDiffer.getDiff(request.startTimestamp).inWholeMilliseconds
        val components = requestContext.components
        val deviceInfo = components.deviceInfo
        // The current wall-clock time, written as text by the shared formatter.
        val formattedTime = components.dateTimeFormatter.format(components.currentDuration.value)
        // Null values turn into empty query parameters through orEmpty, so every key is always
        // present.
        val url = HttpUrl.Builder().scheme("https").host("api.ads-backend.example").addPathSegment("ad").addPathSegment("debug")
            .addQueryParameter("bundle", components.appInfo.packageName.orEmpty)
            .addQueryParameter("device", deviceInfo.device.orEmpty)
            .addQueryParameter("idfa", components.advertisingIdManager.value.orEmpty)
            .addQueryParameter("idfv", components.deviceIdManager.value.orEmpty)
            .addQueryParameter("locale", deviceInfo.locale().orEmpty)
            .addQueryParameter("os", deviceInfo.os.orEmpty)
            .addQueryParameter("place", request.source.orEmpty)
            .addQueryParameter("sdk_version", components.sdkInfo.sdkVersion.asString)
            .addQueryParameter("version", components.protocolInfo.version.asString)
            .addQueryParameter("appVersion", components.appInfo.version.name.orEmpty)
            .addQueryParameter("difftime", difftime.asString)
            .addQueryParameter("event", event.orEmpty)
            .addQueryParameter("id", request.id.orEmpty)
            .addQueryParameter("os_build", deviceInfo.osBuild.orEmpty)
            .addQueryParameter("os_version", deviceInfo.osVersion.asString)
            .addQueryParameter("sequence", sequence.asString)
            .addQueryParameter("str1", debugString.orEmpty)
            .addQueryParameter("int1", debugInt?.asString.orEmpty)
            .addQueryParameter("time", formattedTime.orEmpty)
            .build()
        urlQueue.enqueue(url)
    }
}
