/*
 * Contract for reading a named asset as a String, given an Android Context.
 */
package pellevan.saykit.common

import android.content.Context

internal interface Assets {
    suspend fun read(name: String): String

    interface Dependencies {
        val context: Context
    }
}
