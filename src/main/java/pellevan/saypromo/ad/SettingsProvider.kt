/*
 * Exposes the Settings that give FileCache its data and cache folders.
 */
package pellevan.saypromo.ad

internal interface SettingsProvider {
    val settings: Settings
}
