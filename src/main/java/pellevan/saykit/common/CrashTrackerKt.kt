/*
 * Registers a crash callback that logs each throwable and tracks a priority, immediate crash event
 * carrying its message and stack trace.
 */
package pellevan.saykit.common

internal fun CrashTracker(dependencies: CrashTracker.Dependencies): CrashTracker = object: CrashTracker, CrashTracker.Dependencies by dependencies {
    override fun start() {
        crashHandler.start { throwable ->
            runCatching {
                logger.logError("[CrashTracker]", throwable)

                eventsTracker.track(
                    event = "crash",
                    isPriority = true,
                    isImmediately = true,
                    extra = throwableFormatter.getMessage(throwable),
                    extra2 = throwableFormatter.getStackTrace(throwable),
                )
            }.onFailure { e ->
                kotlin.runCatching {
                    // If reporting fails, the failure is logged and sent to Crashlytics inside a
                    // second runCatching, so no exception escapes the crash callback.
                    logger.logError("[CrashTracker]", e)
                    firebaseCrashlyticsWrapper.recordException(e)
                }
            }
        }
    }
}
