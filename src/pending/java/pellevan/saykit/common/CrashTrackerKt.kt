package pellevan.saykit.common

internal fun CrashTracker(dependencies: CrashTracker.Dependencies): CrashTracker = object: CrashTracker, CrashTracker.Dependencies by dependencies {
    override fun start() {
        crashHandler.start { throwable ->
            runCatching {
                logger.logError("[CrashTracker]", throwable)

                eventsTracker.track(
                    name = "crash",
                    anr = true,
                    fatal = true,
                    message = throwableFormatter.getMessage(throwable),
                    referrer = throwableFormatter.getStackTrace(throwable),
                )
            }.onFailure { e ->
                kotlin.runCatching {
                    logger.logError("[CrashTracker]", e)
                    firebaseCrashlyticsWrapper.recordException(e)
                }
            }
        }
    }
}
