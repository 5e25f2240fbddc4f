/*
 * Sends memory analytics from memoryInfo: the first track call on an instance also sends
 * total_memory, and every call sends free_memory.
 */
package pellevan.saykit.common

internal fun MemoryTracker(dependencies: MemoryTracker.Dependencies): MemoryTracker = MemoryTrackerImpl(dependencies)

private class MemoryTrackerImpl(
    dependencies: MemoryTracker.Dependencies,
) : MemoryTracker, MemoryTracker.Dependencies by dependencies {

    // Per-instance flag that is not persisted, so a new instance sends total_memory again.
    private var totalMemoryTracked: Boolean = false

    override fun track() {
        if (!totalMemoryTracked) {
            totalMemoryTracked = true
            eventsTracker.track(event = "total_memory", param1 = memoryInfo.total)
        }
        eventsTracker.track(event = "free_memory", param1 = memoryInfo.free)
    }

}
