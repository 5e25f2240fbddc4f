package pellevan.saykit.common

import android.content.Context

/**
 * The user's country: the one last given to update, else the device locale's.
 */
internal interface CountryCode {
    val value: String?

    fun update(value: String?)

    interface Dependencies {
        val context: Context
    }
}
