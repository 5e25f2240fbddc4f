/*
 * Supplies the names of three SharedPreferences files; default and unity derive from the package
 * name, so com.example.game gives com.example.game_preferences and
 * com.example.game.v2.playerprefs.
 */
package pellevan.saykit.common

internal fun SharedPreferencesNames(dependencies: SharedPreferencesNames.Dependencies): SharedPreferencesNames = SharedPreferencesNamesImpl(dependencies)

private class SharedPreferencesNamesImpl(
    dependencies: SharedPreferencesNames.Dependencies,
) : SharedPreferencesNames, SharedPreferencesNames.Dependencies by dependencies {
    override val default: String get() = "${context.packageName}_preferences"
    override val sayKit: String get() = "SayKit"
    override val unity: String get() = "${context.packageName}.v2.playerprefs"
}
