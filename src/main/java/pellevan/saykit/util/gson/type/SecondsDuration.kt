package pellevan.saykit.util.gson.type

import kotlin.time.Duration

/**
 * The constructor is internal, so the Gson adapter can build instances; Zero is the shared zero
 * value.
 */
internal class SecondsDuration internal constructor(
    val value: Duration,
) {
    companion object {
        val Zero = SecondsDuration(Duration.ZERO)
    }
}
