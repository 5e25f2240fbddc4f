package pellevan.saypromo.ad

import android.webkit.JavascriptInterface
import okhttp3.HttpUrl

/**
 * The ad page's window.SayPromo. params are JSON objects of string values that go into the
 * tracking URL as query parameters.
 */
internal class JsBridge(
    private val jsonMap: JsonMapParser,
    private val actionFactory: ActionFactory,
    private val onClick: (origin: String, params: Map<String, String>) -> Unit,
    private val onHidden: () -> Unit,
    private val onEvent: (event: String, extra: String, origin: String, params: Map<String, String>) -> Unit,
    private val onAction: (Payload?) -> Unit,
    private val onVolume: () -> Unit,
) {
    /** A click on the page, at origin (for example "cta"). */
    @JavascriptInterface
    fun click(origin: String, params: String?) = onClick(origin, parse(params))

    @JavascriptInterface
    fun event(event: String, extra: String, origin: String, params: String?) = onEvent(event, extra, origin, parse(params))

    /** Opens the ad's link, or the store page of app; the event "mediationClick" opens none. */
    @JavascriptInterface
    fun action(event: String, app: String?, link: String?) = onAction(actionFactory.createAction(event, app, link))

    @JavascriptInterface
    fun close() = onHidden()

    /** Asks for setAudioSettings. */
    @JavascriptInterface
    fun requestVolume() = onVolume()

    private fun parse(params: String?): Map<String, String> = buildMap {
        params?.let(jsonMap::parseStringMap)?.forEach { (key, value) -> if (value != null) put(key, value) }
    }
}

/** Makes the ad page's link actions. */
interface ActionFactory {
    fun createAction(event: String, adApp: String?, adLink: String?): Payload?
}

/** The ringer's state as the ad page gets it. */
internal enum class RingerMode(val switchState: String) {
    Silent("silent"),
    Vibrate("vibrate"),
    Normal("normal"),
}

/**
 * Sets each query parameter of url whose value holds placeholder again on builder, with the
 * placeholder replaced by value.
 */
internal fun replacePlaceholder(builder: HttpUrl.Builder, url: HttpUrl, placeholder: String, value: String): HttpUrl.Builder {
    for (name in url.queryParameterNames) {
        val values = url.queryParameterValues(name)
        if (values.none { it?.contains(placeholder) == true }) continue
        builder.removeAllQueryParameters(name)
        values.forEach { builder.addQueryParameter(name, it?.replace(placeholder, value)) }
    }
    return builder
}
