package pellevan.saykit.data

/**
 * One ad impression: type is "r" for rewarded, timestamp is in seconds, and cpm stays 0 unless a
 * positive value is saved with it.
 */
internal class ImpressionObject(
    var type: String = "",
    var timestamp: Int = 0,
) {
    var cpm: Float = 0f
}
