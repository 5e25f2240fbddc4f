package pellevan.shared.ok_http

import android.content.Context
import org.chromium.net.CronetProvider

/**
 * Finds a Cronet provider that the device has (Google Play services' or one packaged with the
 * app). The Java fallback provider is not taken: it is no faster than OkHttp alone.
 */
class CronetProviders(private val context: Context) {
    fun get(): CronetProvider? =
        CronetProvider.getAllProviders(context).firstOrNull {
            it.isEnabled && it.name != CronetProvider.PROVIDER_NAME_FALLBACK
        }
}
