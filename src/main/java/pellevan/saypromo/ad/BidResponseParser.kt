/*
 * Turns bid server JSON into an AdResponse and builds the JSON body of a bid request.
 * parseBidResponse reads the top-level fields and passes the same object to parseCreative for the
 * resources block. A non-filled status throws NoFill, and any other error that is not already a
 * SayPromoThrowable is converted to Parse. Each method calls checkIsActive before doing any work.
 */
package pellevan.saypromo.ad

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import pellevan.saypromo.SayPromoComponent
import pellevan.saypromo.SayPromoThrowable
import pellevan.shared.util.checkIsActive
import pellevan.shared.util.throwIfCancel
import pellevan.shared.util.trimOrNullIfBlank

internal class BidResponseParser(
    component: SayPromoComponent,
) : Marker, JsonProvider by component {

    suspend fun parseBidResponse(bidRequest: AdRequest, text: String): AdResponse {
        checkIsActive()
        return try
        {
            debugReporter.sendDebugEvent(bidRequest, "request_parse_bid")
            val json = JsonParser.parseString(text).asJsonObject
            // Gson returns null for an absent key, so a missing status, or a missing track or
            // template field below, fails with a Kotlin null error that the catch turns into
            // Parse.
            val status = json["status"].asString
            // Only the exact string filled is accepted; any other status, including different
            // casing, takes the NoFill branch.
            if (status == "filled") {
                val requestId = json["requestId"]?.asString?.trimOrNullIfBlank()
                val creativeId = json["creativeId"]?.asString?.trimOrNullIfBlank()
                val debug = json["debug"]?.asBoolean ?: false
                val trackLoadUrl = json["trackLoadUrl"].asString
                val trackImpressionUrl = json["trackImpressionUrl"].asString
                val trackClickUrl = json["trackClickUrl"].asString
                val trackCloseUrl = json["trackCloseUrl"].asString
                val trackErrorUrl = json["trackErrorUrl"].asString
                val trackEventUrl = json["trackEventUrl"].asString
                val templateId = json["templateId"].asString
                val templateUrl = json["templateUrl"].asString
                val templateSize = json["templateSize"]?.asLong ?: 0L
                // JSON null and an absent key both give null; any other value is serialized back
                // to JSON text, so an object stays an object literal and a string keeps its
                // quotes.
                val templateSettings = json["templateSettings"]?.let { if (it.isJsonNull) null else it }?.toString()
                val creativeSettings = json["creativeSettings"]?.let { if (it.isJsonNull) null else it }?.toString()
                val creative = parseCreative(json)
                // Only the number 1 sets cacheClean; 0, 2 and a missing key all give false.
                val cacheClean = (json["cacheClean"]?.asInt ?: 0) == 1

                AdResponse(
                    requestId = requestId,
                    creativeId = creativeId,
                    debug = debug,
                    trackLoadUrl = trackLoadUrl,
                    trackImpressionUrl = trackImpressionUrl,
                    trackClickUrl = trackClickUrl,
                    trackCloseUrl = trackCloseUrl,
                    trackErrorUrl = trackErrorUrl,
                    trackEventUrl = trackEventUrl,
                    templateId = templateId,
                    templateUrl = templateUrl,
                    templateSize = templateSize,
                    templateSettings = templateSettings,
                    creativeSettings = creativeSettings,
                    creative = creative,
                    cacheClean = cacheClean,
                )
            } else {
                debugReporter.sendDebugEvent(bidRequest, "request_not_filled")
                throw SayPromoThrowable.NoFill("Data does not filled")
            }
        } catch (throwable: Throwable) {
            // throwIfCancel runs before wrapping, so any throwable it rethrows escapes unchanged
            // instead of becoming Parse.
            throwable.throwIfCancel()
            // Anything not already a SayPromoThrowable is wrapped in Parse, so callers handle a
            // single error family.
            if (throwable !is SayPromoThrowable) {
                throw SayPromoThrowable.Parse(throwable)
            } else {
                throw throwable
            }
        }
    }

    /**
     * An absent resources key gives NoFill. A resources value that is not an object makes Gson
     * throw, and when called from parseBidResponse that error ends up as Parse. A missing size
     * defaults to 0.
     */
    suspend fun parseCreative(bidJson: JsonObject): ResourceDto {
        checkIsActive()
        return bidJson["resources"]
            ?.asJsonObject
            ?.let { creativeJson ->
                val type = creativeJson["type"].asString
                val url = creativeJson["url"].asString
                val size = creativeJson["size"]?.asLong ?: 0L
                ResourceDto(size, type, url)
            }
            ?: throw SayPromoThrowable.NoFill("Creative is empty")
    }

    suspend fun buildBidRequestJson(bidRequest: RequestParams): String {
        checkIsActive()
        return JsonObject().let { bidRequestJson ->
            bidRequestJson.addProperty("idfa", bidRequest.idfa)
            bidRequestJson.addProperty("idfv", bidRequest.idfv)
            bidRequestJson.addProperty("client_time", bidRequest.clientTime)
            bidRequestJson.addProperty("os", bidRequest.os)
            bidRequestJson.addProperty("sdk_version", bidRequest.sdkVersion)
            bidRequestJson.addProperty("version", bidRequest.version)
            bidRequestJson.addProperty("bundle", bidRequest.bundle)
            bidRequestJson.addProperty("device_name", bidRequest.deviceName)
            bidRequestJson.addProperty("device_os", bidRequest.deviceOs)
            bidRequestJson.addProperty("locale", bidRequest.locale)
            bidRequestJson.addProperty("height", bidRequest.height)
            bidRequestJson.addProperty("width", bidRequest.width)
            // Device details come from the shared JSON manager as one nested element rather than
            // as flat properties.
            bidRequestJson.add("device_info", sharedJsonManager.serializeSystemInfoToJsonElement())
            bidRequestJson.toString()
        }
    }

}
