package pellevan.saykit.common

import android.os.Build

/**
 * The device's model and Android version, as sent with every event.
 */
internal class DeviceInfo(dependencies: Dependencies) {
    interface Dependencies

    /** For example "Google Pixel 7". */
    val name: String get() = "${Build.MANUFACTURER} ${Build.MODEL}"

    /** For example "Android 15". */
    val os: String get() = "Android ${Build.VERSION.RELEASE}"
}
