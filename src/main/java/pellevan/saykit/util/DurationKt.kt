/*
 * Returns the larger of two durations, or a when they are equal.
 */
package pellevan.saykit.util

import kotlin.time.Duration

internal fun max(a: Duration, b: Duration) = if (a >= b) a else b
