/*
 * Maps integer codes from configuration to ANR types, and gives null for any code it does not
 * know.
 */
package pellevan.saykit.model

internal enum class AnrType(private val type: Int) {
    AdsAll(4),
    AdsAllOrGameBackground(5),
    AdsBackground(2),
    AdsBackgroundAndGameBackground(3),
    All(6),
    GameBackground(1);

    companion object {
        /**
         * Each code is unique, so at most one branch matches: create(5) gives
         * AdsAllOrGameBackground, while create(0) or create(7) gives null.
         */
        fun create(type: Int): AnrType? {
            return when (type) {
                AdsAll.type -> AdsAll
                AdsAllOrGameBackground.type -> AdsAllOrGameBackground
                AdsBackground.type -> AdsBackground
                AdsBackgroundAndGameBackground.type -> AdsBackgroundAndGameBackground
                All.type -> All
                GameBackground.type -> GameBackground
                else -> null
            }
        }
    }
}
