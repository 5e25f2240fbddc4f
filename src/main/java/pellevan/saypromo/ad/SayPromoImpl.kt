package pellevan.saypromo.ad

import kotlinx.coroutines.launch
import pellevan.saypromo.SayPromo
import pellevan.saypromo.SayPromoAd
import pellevan.saypromo.SayPromoTokenCallback

/**
 * SayPromo on the component: tokens are made in the component's scope; each ad is a LoadController
 * with its own id.
 */
internal class SayPromoImpl(dependencies: Dependencies) : SayPromo, Dependencies by dependencies {
    override fun generateToken(callback: SayPromoTokenCallback) {
        scope.launch(adConfig.ioDispatcher) { TokenGenerator(adRequestBuilder, callback).invoke() }
    }

    override fun createAd(placeId: String): SayPromoAd =
        LoadController(EmptyState(idGenerator.generate(16), placeId), self)

    override fun createAd(placeId: String, bidResponse: String): SayPromoAd =
        LoadController(EmptyState(idGenerator.generate(16), placeId, bidResponse), self)
}
