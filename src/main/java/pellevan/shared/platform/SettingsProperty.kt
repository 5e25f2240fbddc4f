/*
 * Reads a named secure setting from Settings.Secure through the context's ContentResolver, so
 * callers pass only the name; the result is null when the setting is absent.
 */
package pellevan.shared.platform

import android.content.Context
import android.provider.Settings

/**
 * Reads the system's secure settings, such as Settings.Secure.ANDROID_ID.
 */
interface SettingsProperty {
    fun getSecureString(name: String): String?

    interface Dependencies {
        val context: Context
    }
}

fun SettingsProperty(dependencies: SettingsProperty.Dependencies): SettingsProperty =
    object : SettingsProperty, SettingsProperty.Dependencies by dependencies {
        // Queries the resolver on every call; DeviceIdManager keeps its own lazy copy of
        // ANDROID_ID.
        override fun getSecureString(name: String): String? =
            Settings.Secure.getString(context.contentResolver, name)
    }
