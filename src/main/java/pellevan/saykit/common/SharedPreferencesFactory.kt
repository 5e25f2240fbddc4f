/*
 * Opens the three SharedPreferences files named by SharedPreferencesNames, each in MODE_PRIVATE on
 * the dependencies' context. Android keeps one instance per name in a process, so calling a create
 * method again returns that same instance.
 */
package pellevan.saykit.common

import android.content.Context
import android.content.SharedPreferences

internal class SharedPreferencesFactory(private val dependencies: Dependencies) {
    interface Dependencies {
        val context: Context
        val sharedPreferencesNames: SharedPreferencesNames
    }

    fun createDefault(): SharedPreferences = create(dependencies.sharedPreferencesNames.default)

    fun createSayKit(): SharedPreferences = create(dependencies.sharedPreferencesNames.sayKit)

    fun createUnity(): SharedPreferences = create(dependencies.sharedPreferencesNames.unity)

    private fun create(name: String): SharedPreferences = dependencies.context.getSharedPreferences(name, Context.MODE_PRIVATE)
}
