package pellevan.shared.manager

import android.provider.Settings
import pellevan.shared.platform.SettingsProperty

/**
 * The device id sent as idfv: Android's ANDROID_ID, which stays the same for this app on this
 * device. It is empty where the system gives none.
 */
interface DeviceIdManager {
    val value: String

    interface Dependencies {
        val settingsProperty: SettingsProperty
    }
}

fun DeviceIdManager(dependencies: DeviceIdManager.Dependencies): DeviceIdManager =
    object : DeviceIdManager, DeviceIdManager.Dependencies by dependencies {
        override val value: String by lazy { settingsProperty.getSecureString(Settings.Secure.ANDROID_ID).orEmpty() }
    }
