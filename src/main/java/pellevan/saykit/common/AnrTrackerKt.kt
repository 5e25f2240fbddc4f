/*
 * Starts an ANR watchdog with a checked timeout. When the handler reports a hang, this code logs
 * it and sends an "anr" event. Then, depending on the AnrType, on whether the current view is a
 * game and on whether the app is paused, it sends "anr_exit" and kills the game. Nothing is
 * watched until start is called. The handler passes each reported throwable to handleThrowable.
 */
package pellevan.saykit.common

import kotlin.time.Duration
import kotlin.time.DurationUnit
import kotlin.time.toDuration
import pellevan.saykit.model.AnrType
import pellevan.saykit.model.CurrentView

private val TIMEOUT_DEFAULT = 10.toDuration(DurationUnit.SECONDS)
private val TIMEOUT_MAXIMUM = 15.toDuration(DurationUnit.SECONDS)
private val TIMEOUT_MINIMUM = 5.toDuration(DurationUnit.SECONDS)

internal fun AnrTracker(dependencies: AnrTracker.Dependencies): AnrTracker = object: AnrTracker, AnrTracker.Dependencies by dependencies {
    override fun start(timeout: Duration, anrType: AnrType?) {
        // An out-of-range timeout is not clamped to the nearest bound but replaced by the default,
        // and a warning is logged and tracked: 20 s and 3 s both become 10 s. Exactly 5 s and 15 s
        // are accepted as given.
        val timeoutFiltered = if (timeout > TIMEOUT_MAXIMUM || timeout < TIMEOUT_MINIMUM) {
            val message = "[AnrTracker] timeout=${timeout}"

            logger.logWarning(message)

            eventsTracker.track(
                event = "sk_warning",
                extra = message,
            )

            TIMEOUT_DEFAULT
        } else timeout

        anrHandler.start(
            timeout = timeoutFiltered,
        ) { e ->
            handleThrowable(e, anrType)
        }
    }

    private fun handleThrowable(throwable: Throwable, anrType: AnrType?) {
        logger.logWarning("[AnrTracker]", throwable)

        // The view and the pause state are read once, so the anr and anr_exit events report the
        // same snapshot.
        val currentView = currentViewManager.value
        val isGameType = currentView is CurrentView.Game
        val isApplicationPaused = applicationStatus.isPaused
        val stackTrace = throwableFormatter.getStackTrace(throwable)

        sendEvent("anr", currentView, isApplicationPaused, stackTrace)

        // The exit event is tracked before the game is killed.
        fun finishActivity() {
            sendEvent("anr_exit", currentView, isApplicationPaused, stackTrace)

            gameKiller.kill()
        }

        when (anrType) {
            AnrType.All -> {
                finishActivity()
            }
            AnrType.AdsAllOrGameBackground -> {
                // finish activity if it is NOT Game
                // finish activity if it is Game and Background

                if (isGameType) {
                    if (isApplicationPaused) {
                        finishActivity()
                    }
                } else {
                    finishActivity()
                }
            }
            AnrType.AdsAll -> {
                // finish activity only if it is NOT Game

                if (!isGameType) {
                    finishActivity()
                }

            }
            AnrType.GameBackground -> {
                // finish activity (game) if it is Game and Background

                if (isGameType && isApplicationPaused) {
                    finishActivity()
                }
            }
            AnrType.AdsBackground -> {
                // finish activity only if it is NOT Game and Background

                if (!isGameType && isApplicationPaused) {
                    finishActivity()
                }
            }
            AnrType.AdsBackgroundAndGameBackground -> {
                // finish activity if it is NOT Game and Background
                // finish activity if it is Game and Background

                if (isApplicationPaused) {
                    finishActivity()
                }
            }
            // With no type, the ANR is only reported and nothing is killed.
            null -> {}
        }
    }

    // param2 is 0 when the app is paused and 1 otherwise. The view type goes in param1 and the
    // view name in extra2.
    private fun sendEvent(name: String, currentView: CurrentView, isApplicationPaused: Boolean, stackTrace: String) {
        eventsTracker.track(
            event = name,
            isPriority = true,
            isImmediately = true,
            param1 = currentView.type,
            param2 = if (isApplicationPaused) 0 else 1,
            extra = stackTrace,
            extra2 = currentView.name,
        )
    }
}
