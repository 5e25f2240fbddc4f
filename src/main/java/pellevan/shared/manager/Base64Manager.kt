package pellevan.shared.manager

import android.util.Base64

/**
 * Base64 of UTF-8 text. encode writes one line; decode also takes text broken into lines.
 */
interface Base64Manager {
    fun encode(value: String): String
    fun decode(value: String): String
}

fun Base64Manager(): Base64Manager = object : Base64Manager {
    override fun encode(value: String): String = Base64.encodeToString(value.toByteArray(), Base64.NO_WRAP)

    override fun decode(value: String): String = String(Base64.decode(value, Base64.DEFAULT))
}
