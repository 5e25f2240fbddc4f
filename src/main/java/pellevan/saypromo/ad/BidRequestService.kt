/*
 * Produces the bid response text for an ad request. A bid passed in by the caller is decoded by
 * base64Manager and returned with no network call. Otherwise a GET URL is built from the app,
 * device and SDK values in requestContext plus the request's source, and the response is fetched
 * through urlSource. Each path sends a debug event before it returns.
 */
package pellevan.saypromo.ad

import okhttp3.HttpUrl
import pellevan.saypromo.SayPromoComponent
import pellevan.shared.util.asString
import pellevan.shared.util.checkIsActive
import pellevan.shared.util.orEmpty

internal class BidRequestService(
    component: SayPromoComponent,
) : CoreProvider by component {

    suspend fun requestBid(request: AdRequest, bid: String?): String {
        checkIsActive()

        // Any non-null bid takes the decode path, so none of the device values below are read.
        if (null != bid) {
            debugReporter.sendDebugEvent(request, "request_decode_bid")
            return base64Manager.decode(bid)
        }

        val context = requestContext
        val place = request.source
        // client_time is the current duration value formatted by dateTimeFormatter.
        val clientTime = context.components.dateTimeFormatter.format(context.components.currentDuration.value)
        // Height and width are the display size in pixels, sent as the height and width
        // parameters.
        val metrics = context.components.deviceInfo.context.resources.displayMetrics
        val height = metrics.heightPixels
        val width = metrics.widthPixels
        // Nullable values go through orEmpty and numbers through asString before they are added,
        // and OkHttp percent-encodes each query value.
        val url = HttpUrl.Builder()
            .scheme("https")
            .host("api.adserver.example")
            .addPathSegment("ad")
            .addPathSegment("request")
            .addQueryParameter("bundle", context.components.appInfo.packageName.orEmpty)
            .addQueryParameter("device", context.components.deviceInfo.device.orEmpty)
            .addQueryParameter("idfa", context.components.advertisingIdManager.value.orEmpty)
            .addQueryParameter("idfv", context.components.deviceIdManager.value.orEmpty)
            .addQueryParameter("locale", context.components.deviceInfo.locale().orEmpty)
            .addQueryParameter("os", context.components.deviceInfo.os.orEmpty)
            .addQueryParameter("place", place.orEmpty)
            .addQueryParameter("sdk_version", context.components.sdkInfo.sdkVersion.asString)
            .addQueryParameter("version", context.components.protocolInfo.version.asString)
            .addQueryParameter("client_time", clientTime.orEmpty)
            .addQueryParameter("height", height.asString)
            .addQueryParameter("width", width.asString)
            .build()
        // The URL is reported before the fetch, so it is logged even when the fetch throws.
        debugReporter.sendDebugEvent(request, "request_load_bid", url.asString)
        return urlSource.get(url)
    }

}
