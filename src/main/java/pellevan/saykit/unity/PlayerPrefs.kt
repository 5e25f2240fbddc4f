/*
 * Provides a key-value store with int, string and float values, backed by the Unity
 * SharedPreferences. Every entry is copied into an in-memory map when the object first
 * initializes. Reads are served only from that map. Writes update the map at once and then persist
 * the value in a coroutine on a context made by createSingleWork. All map access goes through
 * @Synchronized methods.
 */
package pellevan.saykit.unity

import android.content.SharedPreferences
import androidx.core.content.edit
import kotlinx.coroutines.launch
import pellevan.saykit.ServiceLocator

internal object PlayerPrefs {
    private val coroutineContexts by ServiceLocator.coroutineContexts
    private val coroutineScopeGlobal by ServiceLocator.coroutineScopeGlobal
    val sharedPreferences: SharedPreferences by ServiceLocator.sharedPreferencesUnity
    private val singleWorkCoroutineContext = coroutineContexts.createSingleWork()
    /**
     * The snapshot is taken once, so later changes made directly to sharedPreferences are not seen
     * by the getters.
     */
    private val mutableMap = sharedPreferences.all.toMutableMap()

    @Synchronized
    fun GetInt(key: String): Int {
        // A missing key yields 0; GetString yields "" and GetFloat yields 0F in the same case.
        return mutableMap[key] as Int? ?: 0
    }

    @Synchronized
    fun GetString(key: String): String {
        return mutableMap[key] as String? ?: ""
    }

    @Synchronized
    fun GetFloat(key: String): Float {
        return mutableMap[key] as Float? ?: 0F
    }

    @Synchronized
    fun SetInt(key: String, value: Int) {
        mutableMap[key] = value

        // The map already holds the new value, so a read right after SetInt sees it before the
        // blocking commit finishes off the caller's thread.
        coroutineScopeGlobal.launch(context = singleWorkCoroutineContext) {
            sharedPreferences.edit(commit = true) {
                putInt(key, value)
            }
        }
    }

    @Synchronized
    fun SetString(key: String, value: String) {
        mutableMap[key] = value

        coroutineScopeGlobal.launch(context = singleWorkCoroutineContext) {
            sharedPreferences.edit(commit = true) {
                putString(key, value)
            }
        }
    }

    @Synchronized
    fun SetFloat(key: String, value: Float) {
        mutableMap[key] = value

        coroutineScopeGlobal.launch(context = singleWorkCoroutineContext) {
            sharedPreferences.edit(commit = true) {
                putFloat(key, value)
            }
        }
    }
}
