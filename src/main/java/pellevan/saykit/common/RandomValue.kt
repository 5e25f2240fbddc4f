package pellevan.saykit.common

import kotlin.random.Random

/**
 * A new random number on every read, to keep caches from answering a request.
 */
internal class RandomValue {
    val value: Int get() = Random.nextInt(Int.MAX_VALUE)
}
