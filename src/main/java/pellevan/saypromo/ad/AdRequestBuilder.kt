/*
 * Collects screen size, app, device, advertising and sdk identifiers and a formatted timestamp
 * into one RequestParams, taking each value from the delegated AppComponents.
 */
package pellevan.saypromo.ad

import android.os.Build
import android.util.DisplayMetrics

import pellevan.saypromo.ServiceLocator
import pellevan.shared.util.checkIsActive

internal class AdRequestBuilder(delegate: ServiceLocator) : AppComponents by delegate {
    suspend fun buildRequest(): RequestParams {
        // Checks that the calling coroutine is still active before any value is gathered.
        checkIsActive()
        val displayMetrics: DisplayMetrics = deviceInfo.context.resources.displayMetrics
        val size: ScreenSize = ScreenSize(displayMetrics)
        val screenWidth: Int = size.width
        val screenHeight: Int = size.height
        val pkg: String = appInfo.packageName

        val holder = deviceInfo
        // A missing app name or version is sent as an empty string rather than null.
        val appName: String = holder.appName ?: ""
        val appVersion: String = holder.appVersion ?: ""

        val advertisingId: String = advertisingIdManager.getOrLoad()

        val sdkId: String = deviceIdManager.value

        val lang: String = deviceInfo.language
        val theme: String = deviceInfo.theme

        val eventTimestamp: String =
            dateTimeFormatter
                .format(currentDuration.value)

        // Arguments are positional, so their order must match the RequestParams constructor; the
        // last one is the text Android followed by the platform release string.
        return RequestParams(
            protocolInfo.version,
            sdkInfo.sdkVersion,
            screenWidth,
            screenHeight,
            pkg,
            appName,
            appVersion,
            advertisingId,
            sdkId,
            lang,
            theme,
            eventTimestamp,
            holder.os,
            holder.device,
            "Android ${Build.VERSION.RELEASE}",
        )
    }
}
