package pellevan.shared.common

import java.security.SecureRandom

/**
 * Random ids of lowercase letters and digits, such as session ids.
 */
interface IdGenerator {
    fun generate(length: Int): String
}

private const val ID_CHARS = "abcdefghijklmnopqrstuvwxyz0123456789"

fun IdGenerator(): IdGenerator = object : IdGenerator {
    private val random = SecureRandom()

    override fun generate(length: Int): String =
        String(CharArray(length) { ID_CHARS[random.nextInt(ID_CHARS.length)] })
}
