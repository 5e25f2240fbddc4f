/*
 * Measures elapsed time from a fixed start point. The start duration is captured once at
 * construction, and each read of value asks timeDiffer for the difference from that start.
 */
package pellevan.saykit.common

import kotlin.time.Duration
import pellevan.shared.common.TimeDiffer
import pellevan.shared.platform.CurrentDuration

internal fun TimeFromAppStart(dependencies: TimeFromAppStart.Dependencies): TimeFromAppStart {
    return TimeFromAppStartImpl(dependencies)
}

private class TimeFromAppStartImpl(
    dependencies: TimeFromAppStart.Dependencies
) : TimeFromAppStart,
    TimeFromAppStart.Dependencies by dependencies
{
    // Read once here, so elapsed time counts from when this instance was built, not from each
    // read.
    private val startDuration = currentDuration.value

    override val value: Duration
        get() = timeDiffer.getDiff(startDuration)
}

/**
 * The time since the process started SayKit.
 */
internal interface TimeFromAppStart {
    val value: Duration

    interface Dependencies {
        val currentDuration: CurrentDuration
        val timeDiffer: TimeDiffer
    }
}
