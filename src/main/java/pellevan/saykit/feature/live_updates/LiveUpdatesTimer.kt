/*
 * Turns a period into repeated ticks. update stores the last accepted period and starts a
 * coroutine on the logic context that emits to ticks after each elapsed period. A new positive
 * period clears the scope and then starts a fresh loop. A zero or negative period resets the
 * stored value and only clears the scope.
 */
package pellevan.saykit.feature.live_updates

import kotlin.time.Duration
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.launch
import pellevan.saykit.common.CoroutineContexts
import pellevan.saykit.platform.Logger
import pellevan.shared.util.clear

/**
 * Ticks once per period while the period is positive.
 */
internal interface LiveUpdatesTimer {
    val ticks: SharedFlow<Unit>

    fun update(timer: Duration)

    interface Dependencies {
        val coroutineContexts: CoroutineContexts
        val logger: Logger
    }
}

internal fun LiveUpdatesTimer(dependencies: LiveUpdatesTimer.Dependencies): LiveUpdatesTimer =
    object : LiveUpdatesTimer, LiveUpdatesTimer.Dependencies by dependencies {
        // With no replay or buffer, emit waits until every collector has taken the tick, and a
        // tick sent while no one collects is lost.
        override val ticks = MutableSharedFlow<Unit>()

        private val coroutineScope: CoroutineScope = CoroutineScope(coroutineContexts.logic)

        private var duration: Duration = Duration.ZERO

        private fun start(duration: Duration) {
            logger.logDebug("[LiveUpdates][Timer][start] duration=$duration")
            // Emits a tick after every elapsed period until the scope is cleared
            coroutineScope.launch {
                while (true) {
                    delay(duration)
                    ticks.emit(Unit)
                }
            }
        }

        private fun stop() {
            logger.logDebug("[LiveUpdates][Timer][stop]")
            coroutineScope.clear()
        }

        override fun update(timer: Duration) {
            if (timer > Duration.ZERO) {
                // For example, calling update(30s) twice restarts the loop only on the first call,
                // so repeating the same period does not reset the countdown.
                if (timer != duration) {
                    duration = timer
                    stop()
                    start(timer)
                }
            } else {
                duration = Duration.ZERO
                stop()
            }
        }
    }
