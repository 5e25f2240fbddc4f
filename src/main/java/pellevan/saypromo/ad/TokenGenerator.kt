/*
 * Builds an ad request, serializes it to bid request JSON, Base64-encodes the result and passes it
 * to callback.onSuccess. Any other failure from those steps reports a fixed error message instead.
 */
package pellevan.saypromo.ad

import pellevan.saypromo.SayPromoTokenCallback
import pellevan.shared.util.checkIsActive
import pellevan.shared.util.throwIfCancel

internal class TokenGenerator(
    private val requestBuilder: AdRequestBuilder,
    private val callback: SayPromoTokenCallback,
) {
    suspend fun invoke() {
        runCatching {
            val request = requestBuilder.buildRequest()
            val bidRequestJson = (requestBuilder.bidResponseParser as BidResponseParser).buildBidRequestJson(request)
            requestBuilder.base64Manager.encode(bidRequestJson)
        }.onSuccess {
            checkIsActive()
            callback.onSuccess(it)
        }.onFailure {
            // Runs before onError, so throwIfCancel and checkIsActive get the chance to throw
            // first.
            throwIfCancel(it)
            checkIsActive()
            callback.onError("Failed to generate token")
        }
    }
}
