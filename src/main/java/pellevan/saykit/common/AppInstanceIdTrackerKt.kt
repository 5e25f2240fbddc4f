/*
 * Asks the Firebase Analytics wrapper for the app instance id. Both callbacks track a
 * firebase_client_id event: it carries the id on success and null on failure. On failure, the
 * error is first logged, tracked as sk_exception and recorded in Crashlytics.
 */
package pellevan.saykit.common

internal fun AppInstanceIdTracker(dependencies: AppInstanceIdTracker.Dependencies): AppInstanceIdTracker = object: AppInstanceIdTracker, AppInstanceIdTracker.Dependencies by dependencies {
    override fun track() {
        firebaseAnalyticsWrapper.loadAppInstanceId(
            onSuccess = { appInstanceId ->
                "[AppInstanceIdTracker] appInstanceId=$appInstanceId".also {
                    // A null id still arrives through onSuccess but is logged as a warning.
                    if (appInstanceId == null) {
                        logger.logWarning(it)
                    } else {
                        logger.logDebug(it)
                    }
                }

                sendEvent(appInstanceId)
            },
            onError = { exception ->
                logger.logError("[AppInstanceIdTracker]", exception)

                eventsTracker.track(
                    event = "sk_exception",
                    extra = "[AppInstanceIdTracker]",
                    extra2 = exception.message,
                )

                firebaseCrashlyticsWrapper.recordException(exception)

                sendEvent(null)
            }
        )
    }

    // Sent with a null extra when the id is missing or the load failed.
    private fun sendEvent(appInstanceId: String?) {
        eventsTracker.track(
            event = "firebase_client_id",
            extra = appInstanceId,
        )
    }
}
