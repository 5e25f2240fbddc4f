/*
 * Loads one ad end to end: makes sure the advertising id is loaded, requests a bid, parses the
 * trimmed response, sets the shared debug switch from it and hands the parsed response to the
 * creative repository.
 */
package pellevan.saypromo.ad

import pellevan.saypromo.SayPromoThrowable
import pellevan.saypromo.ServiceLocator
import pellevan.shared.util.trimOrNullIfBlank

internal class AdDataLoader(services: ServiceLocator) : AdLoader, LoadDependencies by services {

    override suspend fun loadAd(
        adRequest: AdRequest,
        placement: String,
    ): PreparedAdResponse {
        advertisingIdManager.getOrLoad()
        val data = bidRequestService.requestBid(adRequest, adRequest.bid)
        // Null or blank bid data throws NoFill, so nothing is parsed.
        val trimmedData = data?.trimOrNullIfBlank() ?: throw SayPromoThrowable.NoFill("Data does not filled")
        val adResponse = (bidResponseParser as BidResponseParser).parseBidResponse(adRequest, trimmedData)

        val debugSwitch = this.debugSwitch
        synchronized(debugSwitch) {
            debugSwitch.enabled = adResponse.debug
        }

        return creativeRepository.createCreative(adResponse, adRequest.id)
    }
}
