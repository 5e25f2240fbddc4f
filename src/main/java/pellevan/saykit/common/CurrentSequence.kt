package pellevan.saykit.common

/**
 * Numbers the events of each name in the order they are built: 1, 2, 3 … per event name, from the
 * start of the process.
 */
internal class CurrentSequence {
    private val sequences = HashMap<String, Int>()

    @Synchronized
    fun get(event: String): Int = (sequences[event] ?: 0).plus(1).also { sequences[event] = it }
}
