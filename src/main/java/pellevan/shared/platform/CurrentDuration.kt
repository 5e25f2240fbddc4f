package pellevan.shared.platform

import kotlin.time.Duration
import kotlin.time.Duration.Companion.milliseconds

/**
 * The wall-clock time as the time since the epoch, so value.inWholeSeconds is a Unix timestamp.
 */
interface CurrentDuration {
    val value: Duration
}

fun CurrentDuration(): CurrentDuration = object : CurrentDuration {
    override val value: Duration get() = System.currentTimeMillis().milliseconds
}
