/*
 * Gates a one-time rate-app prompt: a flag persisted in storage seeds an in-memory state flow, and
 * the first call to show or showCustom sets both, tracks an event and returns true, while later
 * calls return false. Only show also launches the review popup on the logic scope and logs its
 * outcome; waitShown suspends until either path has set the flag.
 */
package pellevan.saykit.feature.rate_app

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

internal fun RateAppManager(dependencies: RateAppManager.Dependencies): RateAppManager = object : RateAppManager, RateAppManager.Dependencies by dependencies {

    // Seeded from storage so a prompt from an earlier session stays suppressed.
    private val wasShown = MutableStateFlow(value = storage.rateAppPopupWasShown)

    override val status: Boolean
        get() = wasShown.value

    override fun show(): Boolean {
        if (wasShown.value) {
            return false
        }

        // Set before the popup runs, so a failed popup still counts as shown and is never retried.
        storage.rateAppPopupWasShown = true
        wasShown.value = true

        eventsTracker.track("rate_app")

        coroutineScopeLogic.launch {
            showPopup()
        }

        return true
    }

    suspend fun showPopup() {
        val result = try {
            rateAppPopup.show()
        } catch (e: Throwable) {
            logger.logError("[RateAppManager] Error", e)

            eventsTracker.track("sk_exception", extra = "[RateAppManager] Error", extra2 = e.message)

            firebaseCrashlyticsWrapper.recordException(e)

            return
        }

        when (result) {
            is RateAppPopup.Result.NoImplementation -> {
                logger.logDebug("[RateAppManager] No implementation")

                eventsTracker.track("sk_info", extra = "[RateAppManager] No implementation")
            }
            is RateAppPopup.Result.Success -> {
                logger.logDebug("[RateAppManager] Success")

                eventsTracker.track("sk_info", extra = "[RateAppManager] Success")
            }
        }
    }

    override fun showCustom(rate: Int): Boolean {
        if (wasShown.value) {
            return false
        }

        storage.rateAppPopupWasShown = true
        wasShown.value = true

        eventsTracker.track("rate_app", param1 = rate, extra = "custom")

        return true
    }

    // Suspends until the popup has been shown.
    override suspend fun waitShown() {
        wasShown.first { it }
    }
}
