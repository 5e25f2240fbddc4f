/*
 * Connects an app-side catalogue component to the SDK's remote config, URL factory, event tracker
 * and network client, delegating every dependency through the supplied object. Creating the
 * manager sets the catalogue's event callback so catalogue events reach the events tracker. init
 * reads the cache flag, tracks it, builds the init URL and starts the catalogue on the UI context.
 * show sets a shown callback and then shows a placement on the UI context. trackOffer sends a GET
 * on the work context, and any failure is logged and tracked instead of being thrown.
 */
package pellevan.saykit.feature.say_catalogue

import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.time.DurationUnit
import kotlin.time.toDuration
import okhttp3.HttpUrl
import pellevan.saykit.SayKitSayCatalogShownCallback
import pellevan.saykit.util.NetworkError
import pellevan.saykit.util.asBoolean

internal fun SayCatalogueManager(dependencies: SayCatalogueManager.Dependencies): SayCatalogueManager = object :
    SayCatalogueManager,
    SayCatalogueManager.Dependencies by dependencies {

    init {
        // Runs once per manager instance, so catalogue events are forwarded from construction
        // onward, even before init.
        sayCatalogue.setEventCallback { name, extra ->
            eventsTracker.track(
                event = name,
                extra = extra
            )
        }
    }

    override suspend fun init() {
        val disableSayCatalogueCache = remoteConfigManager.remoteConfig.runtime.disable_say_catalogue_cache
        val disableCache = disableSayCatalogueCache.asBoolean

        // The raw config value is tracked, not the converted Boolean, so the event records exactly
        // what remote config held.
        eventsTracker.track(
            event = "sk_catalogue_cache",
            param1 = disableSayCatalogueCache
        )

        val httpUrl = sayCatalogueHttpUrlFactory.createInit(disableCache)

        logger.logDebug("[SayCatalogueManager][init] url=${httpUrl}")

        withContext(coroutineContexts.ui) {
            sayCatalogue.init(httpUrl.toString(), disableCache)
        }
    }

    override suspend fun show(placement: String, params: String?, callback: SayKitSayCatalogShownCallback?) {
        logger.logDebug("[SayCatalogueManager][show] placement=$placement, params=$params")

        // The callback is set before show runs on the UI context, so it is in place if the
        // catalogue reports the placement as shown.
        sayCatalogue.setShownCallback { callSayCatalogShownCallback(it, callback) }

        withContext(coroutineContexts.ui) {
            sayCatalogue.show(placement, params)
        }
    }

    override suspend fun trackOffer(source: String) {
        logger.logDebug("[SayCatalogueManager][trackOffer] source=$source")

        val httpUrl = sayCatalogueHttpUrlFactory.createTrackOffer(source)

        withContext(coroutineContexts.work) {
            sendRequest(httpUrl)
        }
    }

    private fun callSayCatalogShownCallback(placement: String, callback: SayKitSayCatalogShownCallback?) {
        val message = "[SayCatalogueManager][callSayCatalogShownCallback] placement=$placement"

        logger.logDebug(message)

        // With no callback, the shown event is only logged.
        callback ?: return

        // The app callback runs on the work scope, and anything it throws is logged so it cannot
        // reach the catalogue or the caller.
        coroutineScopeWork.launch {
            try {
                callback.onSayCatalogShown(placement)
            } catch (th: Throwable) {
                logger.logError(message, th)
            }
        }
    }

    fun sendRequest(httpUrl: HttpUrl) {
        val message = "[SayCatalogueManager][sendRequest] url=${httpUrl}"

        logger.logDebug(message)

        try {
            // Waits at most five seconds; the response is closed at once because only the request
            // itself matters, not its body.
            networkClient.get(httpUrl, 5.toDuration(DurationUnit.SECONDS)).close()
        } catch (th: Throwable) {
            logger.logError(message, th)

            eventsTracker.track(event = "sk_exception", extra = message, extra2 = th.message)

            // Every failure is logged and tracked as sk_exception, but only a NetworkError is also
            // recorded to Crashlytics.
            if (th is NetworkError) {
                firebaseCrashlyticsWrapper.recordException(th)
            }
        }
    }
}
