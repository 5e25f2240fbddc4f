package pellevan.saykit.common

/**
 * Crash and ANR events are sent ahead of the others: the app may be gone before the next upload.
 */
internal class PriorityChecker {
    fun isPriorityEvent(event: String): Boolean = event in PRIORITY_EVENTS

    private companion object {
        val PRIORITY_EVENTS = setOf("crash", "anr", "anr_exit")
    }
}
