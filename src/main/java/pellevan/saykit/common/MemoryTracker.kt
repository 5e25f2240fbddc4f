package pellevan.saykit.common

/**
 * Sends the device's total memory once and its free memory on every call.
 */
internal interface MemoryTracker {
    fun track()

    interface Dependencies {
        val eventsTracker: EventsTracker
        val memoryInfo: MemoryInfo
    }
}
