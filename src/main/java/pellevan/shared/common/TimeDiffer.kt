/*
 * Subtracts a given start from the current wall-clock reading; the factory takes its
 * CurrentDuration from the dependencies it delegates to.
 */
package pellevan.shared.common

import kotlin.time.Duration
import pellevan.shared.platform.CurrentDuration

/**
 * Time passed since a start read earlier from CurrentDuration.
 */
interface TimeDiffer {
    fun getDiff(start: Duration): Duration

    interface Dependencies {
        val currentDuration: CurrentDuration
    }
}

fun TimeDiffer(dependencies: TimeDiffer.Dependencies): TimeDiffer =
    object : TimeDiffer, TimeDiffer.Dependencies by dependencies {
        // Example: a start of 100 s and a current reading of 103.5 s give 3.5 s.
        override fun getDiff(start: Duration): Duration = currentDuration.value - start
    }
