package pellevan.saykit.feature.rate_app

import kotlinx.coroutines.CoroutineScope
import pellevan.saykit.common.EventsTracker
import pellevan.saykit.common.Storage
import pellevan.saykit.platform.FirebaseCrashlyticsWrapper
import pellevan.saykit.platform.Logger

/**
 * The rate-app popup, offered once per install: status is true once it was shown (or marked
 * shown by showCustom), and waitShown returns from then on.
 */
internal interface RateAppManager {
    val status: Boolean

    fun show(): Boolean
    fun showCustom(rate: Int): Boolean
    suspend fun waitShown()

    interface Dependencies {
        val coroutineScopeLogic: CoroutineScope
        val eventsTracker: EventsTracker
        val firebaseCrashlyticsWrapper: FirebaseCrashlyticsWrapper
        val logger: Logger
        val rateAppPopup: RateAppPopup
        val storage: Storage
    }
}
