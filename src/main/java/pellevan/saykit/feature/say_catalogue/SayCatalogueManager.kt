package pellevan.saykit.feature.say_catalogue

import kotlinx.coroutines.CoroutineScope
import pellevan.saykit.SayKitSayCatalogShownCallback
import pellevan.saykit.common.CoroutineContexts
import pellevan.saykit.common.EventsTracker
import pellevan.saykit.common.NetworkClient
import pellevan.saykit.feature.remote_config.RemoteConfigManager
import pellevan.saykit.platform.FirebaseCrashlyticsWrapper
import pellevan.saykit.platform.Logger

/**
 * The catalogue: init gives the screen its page URL once the remote config is loaded, show opens
 * it at a placement, and trackOffer tells the catalogue's server of an offer.
 */
internal interface SayCatalogueManager {
    suspend fun init()
    suspend fun show(placement: String, params: String?, callback: SayKitSayCatalogShownCallback?)
    suspend fun trackOffer(source: String)

    interface Dependencies {
        val coroutineContexts: CoroutineContexts
        val coroutineScopeWork: CoroutineScope
        val eventsTracker: EventsTracker
        val firebaseCrashlyticsWrapper: FirebaseCrashlyticsWrapper
        val logger: Logger
        val networkClient: NetworkClient
        val remoteConfigManager: RemoteConfigManager
        val sayCatalogue: SayCatalogue
        val sayCatalogueHttpUrlFactory: SayCatalogueHttpUrlFactory
    }
}
