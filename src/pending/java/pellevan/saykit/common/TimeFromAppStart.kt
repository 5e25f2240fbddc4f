package pellevan.saykit.common

import kotlin.time.Duration

internal fun TimeFromAppStart(dependencies: TimeFromAppStart.Dependencies): TimeFromAppStart {
    return TimeFromAppStartImpl(dependencies)
}

private class TimeFromAppStartImpl(
    dependencies: TimeFromAppStart.Dependencies
) : TimeFromAppStart,
    TimeFromAppStart.Dependencies by dependencies
{
    // Read once at construction, so value is the time elapsed since this instance was created.
    private val startDuration = currentDuration.value

    override val value: Duration
        get() = timeDiffer.getDiff(startDuration)
}
