package pellevan.saykit.feature.ad.amazon

import com.amazon.device.ads.AdError
import com.amazon.device.ads.DTBAdCallback
import com.amazon.device.ads.DTBAdRequest
import com.amazon.device.ads.DTBAdResponse
import com.amazon.device.ads.DTBAdSize
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * Sends one Amazon bid request for a size and suspends until APS answers.
 */
internal interface AdAmazonLoader {
    suspend fun load(size: DTBAdSize): AdAmazonData
}

internal fun AdAmazonLoader(): AdAmazonLoader = object : AdAmazonLoader {
    override suspend fun load(size: DTBAdSize): AdAmazonData =
        suspendCancellableCoroutine { continuation ->
            val request = DTBAdRequest()
            request.setSizes(size)
            // APS answers once, with either callback. A cancelled caller ignores the answer.
            request.loadAd(object : DTBAdCallback {
                override fun onFailure(error: AdError) {
                    continuation.resume(AdAmazonData.Error(error))
                }

                override fun onSuccess(response: DTBAdResponse) {
                    continuation.resume(AdAmazonData.Success(response))
                }
            })
        }
}
