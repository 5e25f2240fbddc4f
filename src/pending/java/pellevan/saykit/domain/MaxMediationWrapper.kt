package pellevan.saykit.domain

import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxError
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

/**
 * Shorthands that delegate to MaxMediationWrapper.
 */
internal fun MaxAd.toText(isRewarded: Boolean = false, floor: Float? = null, floorExtra: List<String>? = null) = MaxMediationWrapper.toText(this, isRewarded, floor, floorExtra)

internal fun MaxAd.toDisplayedJson() = MaxMediationWrapper.toDisplayedJson(this)

internal fun MaxAd.toRevenuePaidJson() = MaxMediationWrapper.toRevenuePaidJson(this)

internal fun MaxError.toText() = MaxMediationWrapper.toText(this)

object MaxMediationWrapper {

    var apiName: String = "MAX"

    // Format is api(network)[unit:placement](creative,revenue[,ratioX]) followed by any extras.
    // For rewarded ads, "rewarded" replaces the placement.
    internal fun toText(adInfo: MaxAd, isRewarded: Boolean = false, floor: Float? = null, floorExtra: List<String>? = null): String = buildString {
        append(apiName)
        append('(')
        append(adInfo.networkName)
        append(")[")
        append(adInfo.adUnitId)
        append(':')
        if (isRewarded) {
            append("rewarded")
        }
        else {
            append(adInfo.placement)
        }
        append("](")
        append(adInfo.creativeId)
        append(',')
        append(adInfo.revenue)
        if (floor != null) {
            append(',')
            // Shows revenue as a multiple of the floor. For example, 0.02 over a floor of 0.01
            // gives "2.0X". A zero floor yields Infinity or NaN.
            append((adInfo.revenue / floor).toString() + 'X' )
        }
        append(')')
        // Extras are appended back to back with no separator.
        if (floorExtra.isNullOrEmpty().not()) {
            floorExtra?.forEach { append(it) }
        }

    }

    // Format is [code,message,networkCode,networkMessage].
    internal fun toText(error: MaxError): String = buildString {
        append('[')
        append(error.code)
        append(',')
        append(error.message)
        append(',')
        append(error.mediatedNetworkErrorCode)
        append(',')
        append(error.mediatedNetworkErrorMessage)
        append(']')
    }

    internal fun toDisplayedJson(adInfo: MaxAd): String = buildJsonObject {
        put("ad_network", adInfo.networkName)
        put("ad_unit_id", adInfo.adUnitId)
        put("ad_placement", adInfo.placement)
        put("ad_creative_id", adInfo.creativeId)
        put("ad_auction_id", adInfo.requestLatencyMillis)
    }.toString()

    internal fun toRevenuePaidJson(adInfo: MaxAd): String = buildJsonObject {
        put("ad_revenue", adInfo.revenue)
        // The currency is always reported as USD.
        put("ad_revenue_currency", "USD")
        put("ad_network", adInfo.networkName)
        put("ad_unit_id", adInfo.adUnitId)
        put("ad_placement", adInfo.placement)
        put("ad_creative_id", adInfo.creativeId)
        put("ad_auction_id", adInfo.requestLatencyMillis)
    }.toString()
}
