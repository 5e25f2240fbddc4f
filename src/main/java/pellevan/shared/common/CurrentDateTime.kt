package pellevan.shared.common

import java.time.Instant
import java.time.ZoneId
import pellevan.shared.platform.CurrentDuration

/**
 * The current time as text: value in UTC as DateTimeFormatter writes it, valueWithTimezone in the
 * device's zone with its offset, for example 2026-12-16T18:02:38+01:00.
 */
interface CurrentDateTime {
    val value: String
    val valueWithTimezone: String

    interface Dependencies {
        val currentDuration: CurrentDuration
        val dateTimeFormatter: DateTimeFormatter
    }
}

fun CurrentDateTime(dependencies: CurrentDateTime.Dependencies): CurrentDateTime =
    object : CurrentDateTime, CurrentDateTime.Dependencies by dependencies {
        private val withTimezone = java.time.format.DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ssXXX")

        override val value: String get() = dateTimeFormatter.format(currentDuration.value)

        // The zone is read on every call, so a change of the device's zone shows at once.
        override val valueWithTimezone: String
            get() = withTimezone.format(
                Instant.ofEpochMilli(currentDuration.value.inWholeMilliseconds).atZone(ZoneId.systemDefault())
            )
    }
