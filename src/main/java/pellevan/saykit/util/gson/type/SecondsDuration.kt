package pellevan.saykit.util.gson.type

import kotlin.time.Duration

/**
 * The constructor is private, so Zero is the only instance reachable from outside.
 */
internal class SecondsDuration private constructor(
    val value: Duration,
) {
    companion object {
        val Zero = SecondsDuration(Duration.ZERO)
    }
}
