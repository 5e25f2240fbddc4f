package pellevan.saypromo.ad

import android.content.Context
import android.content.res.Configuration
import android.os.Build
import java.util.Locale
import pellevan.saypromo.SayPromoComponent

/**
 * The app and the device as bid requests, tokens, debug events and the ad page see them.
 */
internal class DeviceInfo(private val component: SayPromoComponent) {
    val context: Context get() = component.context

    val appName: String? get() = context.applicationInfo.loadLabel(context.packageManager).toString()

    val appVersion: String? get() = component.appInfo.version.name

    val language: String get() = Locale.getDefault().language

    /** "dark" or "light", as the system's night mode is now. */
    val theme: String
        get() = if (context.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK == Configuration.UI_MODE_NIGHT_YES) "dark" else "light"

    /** For example "Google Pixel 7". */
    val device: String get() = "${Build.MANUFACTURER} ${Build.MODEL}"

    val os: String get() = "android"

    val osBuild: String get() = Build.DISPLAY

    val osVersion: Int get() = Build.VERSION.SDK_INT

    /** For example "en-US". */
    fun locale(): String = Locale.getDefault().toLanguageTag()
}
