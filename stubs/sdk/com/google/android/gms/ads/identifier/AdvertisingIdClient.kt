// Stand-in for Google Play services' advertising id client (play-services-ads-identifier), which no
// registry here serves. Like a device, it keeps one random advertising id, here per app install in
// the app's own SharedPreferences, and hands out that id.
package com.google.android.gms.ads.identifier

import android.content.Context
import java.util.UUID

class AdvertisingIdClient {
    class Info(val id: String?)

    companion object {
        @JvmStatic
        fun getAdvertisingIdInfo(context: Context): Info {
            val preferences = context.getSharedPreferences("stub_advertising_id", Context.MODE_PRIVATE)
            synchronized(AdvertisingIdClient::class.java) {
                val id = preferences.getString("id", null)
                    ?: UUID.randomUUID().toString().also { preferences.edit().putString("id", it).apply() }
                return Info(id)
            }
        }
    }
}
