/*
 * Declares how Facebook app events are logged; each event takes parameters as a Bundle or a
 * Dictionary, with or without a value to sum.
 */
package pellevan.saykit.platform

import android.content.Context
import android.os.Bundle
import pellevan.saykit.util.Dictionary

/**
 * Facebook app events.
 */
internal interface AppEventsLoggerWrapper {
    fun flush()
    fun logEvent(name: String, valueToSum: Double, params: Bundle?)
    fun logEvent(name: String, valueToSum: Double, dictionary: Dictionary?)
    fun logEvent(name: String, params: Bundle?)
    fun logEvent(name: String, dictionary: Dictionary?)

    /**
     * What an implementation is built from.
     */
    interface Dependencies {
        val context: Context
        val facebookSdkWrapper: FacebookSdkWrapper
    }
}
