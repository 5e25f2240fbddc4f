package pellevan.saykit.common

import android.content.Context

/**
 * The names of the SharedPreferences files that SayKit reads and writes.
 */
internal interface SharedPreferencesNames {
    /** The app's default preferences file. */
    val default: String
    /** SayKit's own file. */
    val sayKit: String
    /** The file in which Unity's PlayerPrefs keep the game's values. */
    val unity: String

    interface Dependencies {
        val context: Context
    }
}
