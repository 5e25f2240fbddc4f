package pellevan.saykit.common

/**
 * Factory that hides the implementation behind the SharedPreferencesNames interface.
 */
internal fun SharedPreferencesNames(dependencies: SharedPreferencesNames.Dependencies): SharedPreferencesNames = SharedPreferencesNamesImpl(dependencies)
