/*
 * Stores the last session id and time under two keys in the default SharedPreferences. session and
 * time are read once when the object is built, so they keep the values from before this run while
 * saveNewSession and saveNewTime write new ones for the next run; ExitReasonTracker uses those
 * earlier values.
 */
package pellevan.saykit.common

import android.content.SharedPreferences
import androidx.core.content.edit
import pellevan.shared.util.trimOrNullIfBlank

private const val KEY_LAST_SESSION = "SAYKIT_LAST_SESSION"
private const val KEY_LAST_TIME = "SAYKIT_LAST_TIME"

internal interface LastDataStorage {
    val session: String?
    val time: String?
    fun saveNewSession(value: String)
    fun saveNewTime(value: String)
    val sharedPreferencesDefault: SharedPreferences

    interface Dependencies {
        val sharedPreferencesDefault: SharedPreferences
    }
}

internal fun LastDataStorage(dependencies: LastDataStorage.Dependencies): LastDataStorage =
    object : LastDataStorage, LastDataStorage.Dependencies by dependencies {
        // Snapshot taken at construction; later saves do not change these properties.
        override val session: String? = getTrimmedString(KEY_LAST_SESSION)
        override val time: String? = getTrimmedString(KEY_LAST_TIME)

        private fun getTrimmedString(key: String): String? {
            val sharedPreferences = sharedPreferencesDefault
            // A missing key gives null; a present value is passed through trimOrNullIfBlank.
            val string = sharedPreferences.getString(key, null) ?: return null

            return string.trimOrNullIfBlank()
        }

        override fun saveNewSession(value: String) {
            // The core-ktx edit block applies asynchronously by default, so the write may not be
            // on disk when this returns.
            sharedPreferencesDefault.edit {
                putString(KEY_LAST_SESSION, value)
            }
        }

        override fun saveNewTime(value: String) {
            sharedPreferencesDefault.edit {
                putString(KEY_LAST_TIME, value)
            }
        }
    }
