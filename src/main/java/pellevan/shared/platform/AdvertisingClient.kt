package pellevan.shared.platform

import android.content.Context
import com.google.android.gms.ads.identifier.AdvertisingIdClient

/**
 * Asks Google Play services for the advertising id. This blocks, so call it off the main thread.
 */
interface AdvertisingClient {
    fun getId(): String?

    interface Dependencies {
        val context: Context
    }
}

fun AdvertisingClient(dependencies: AdvertisingClient.Dependencies): AdvertisingClient =
    object : AdvertisingClient, AdvertisingClient.Dependencies by dependencies {
        override fun getId(): String? = AdvertisingIdClient.getAdvertisingIdInfo(context).id
    }
