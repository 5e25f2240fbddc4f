package pellevan.shared.common

import java.time.Instant
import java.time.ZoneOffset
import kotlin.time.Duration

/**
 * Writes a point in time, given as the time since the epoch, as UTC text: 2026-12-16 17:02:38.
 */
interface DateTimeFormatter {
    fun format(duration: Duration): String
}

fun DateTimeFormatter(): DateTimeFormatter = object : DateTimeFormatter {
    private val formatter = java.time.format.DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss").withZone(ZoneOffset.UTC)

    override fun format(duration: Duration): String =
        formatter.format(Instant.ofEpochMilli(duration.inWholeMilliseconds))
}
