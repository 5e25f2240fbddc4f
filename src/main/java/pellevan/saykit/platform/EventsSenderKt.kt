/*
 * Queues JSON events in a persistent SayEndpoint that is opened and set to auto-flush when the
 * sender is built. startSending points the endpoint at the per-app URL. send adds each JSON as a
 * newline-joined batch entry and can force an immediate flush.
 */
package pellevan.saykit.platform

import by.pellevan.SayEndpoint
import okhttp3.HttpUrl

internal fun EventsSender(dependencies: EventsSender.Dependencies): EventsSender = object :
    EventsSender,
    EventsSender.Dependencies by dependencies {

    // The events OkHttp client is passed as a lambda, so the endpoint reads it only when it needs
    // it.
    private val sayEndpoint = SayEndpoint(context, "SayKitEvents", SayEndpoint.getDefaultHandler()) { okHttpClientEvents }.also {
        it.open()
        it.autoFlush(5 * 1000)
    }

    // Events queued before this is called wait in the endpoint until a URL is set.
    override fun startSending(appKey: String) {
        val url = createUrl(appKey)

        sayEndpoint.setUrl(url)
    }

    override fun send(isImmediately: Boolean, isPriority: Boolean, json: String) {
        sayEndpoint.addBatchRequest(json, SayEndpoint.batch.appendWithNewLine, isPriority)

        if (isImmediately) {
            sayEndpoint.flushRequests()
        }
    }

    private fun createUrl(appKey: String): String {
        // The app key is added as one encoded path segment after events, so slashes in the key
        // cannot add more path levels.
        val httpUrl = HttpUrl.Builder()
            .scheme("https")
            .host("track.pellevan.io")
            .addPathSegment("events")
            .addPathSegment(appKey)
            .build()

        return httpUrl.toString()
    }
}
