/*
 * Declares the Firebase Analytics calls in use: event logging, user ID and properties, and an app
 * instance ID delivered through success or error callbacks.
 */
package pellevan.saykit.platform

import android.os.Bundle
import pellevan.saykit.util.Dictionary

internal interface FirebaseAnalyticsWrapper {
    fun loadAppInstanceId(onSuccess: (appInstanceId: String?) -> Unit, onError: (th: Throwable) -> Unit)
    fun logEvent(name: String, params: Bundle?)
    fun logEvent(name: String, dictionary: Dictionary?)
    fun setUserId(id: String?)
    fun setUserProperty(name: String, value: String?)

    interface Dependencies
}
