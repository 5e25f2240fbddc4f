package pellevan.saykit.feature.ad.amazon

import com.amazon.device.ads.AdError
import com.amazon.device.ads.DTBAdResponse

/**
 * The result of one Amazon bid request: the response to attach to the MAX ad, or the error.
 */
internal sealed interface AdAmazonData {
    class Error(val error: AdError) : AdAmazonData
    class Success(val response: DTBAdResponse) : AdAmazonData
}
