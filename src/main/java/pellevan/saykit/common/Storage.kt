/*
 * Declares the persisted player and device state that the SDK reads and writes. Premium status is
 * exposed as a read-only StateFlow, and through this interface it can be changed only with
 * updatePremium.
 */
package pellevan.saykit.common

import android.content.SharedPreferences
import kotlinx.coroutines.flow.StateFlow
import pellevan.saykit.SayKitLanguage
import kotlin.time.Duration

internal interface Storage {

    interface Dependencies {
        val sharedPreferencesDefault: SharedPreferences
        val sharedPreferencesSayKit: SharedPreferences
    }

    @Deprecated("Use premiums")
    val isPremium: Boolean
    var isSmartUser: Boolean
    val premiums: StateFlow<Boolean>

    var advertisingId: String?
    var currencyHard: Int
    var currencySoft: Int
    var deviceId: String
    var experimentDeviceId: String?
    var firstStart: Boolean
    var firstStartTime: Duration
    var gdprGranted: Boolean
    var gdprTimestamp: Int
    var installReferrerSent: Boolean
    var language: SayKitLanguage?
    var level: Int
    var playerId: String
    var playingTime: Duration
    var rateAppPopupWasShown: Boolean

    /**
     * Changes premium status so that both isPremium and collectors of premiums see the new value.
     */
    fun updatePremium(value: Boolean)

}
