/*
 * Wraps Firebase Analytics to load the app instance id, log events and set user data.
 * loadAppInstanceId turns the asynchronous task into a success and an error callback. The
 * Dictionary overload of logEvent converts to a Bundle and delegates.
 */
package pellevan.saykit.platform

import android.os.Bundle
import com.google.firebase.Firebase
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.analytics.analytics
import pellevan.saykit.util.Dictionary
import pellevan.shared.util.trimOrNullIfBlank

internal fun FirebaseAnalyticsWrapper(dependencies: FirebaseAnalyticsWrapper.Dependencies): FirebaseAnalyticsWrapper = object :
    FirebaseAnalyticsWrapper,
    FirebaseAnalyticsWrapper.Dependencies by dependencies {

    // Taken once when the wrapper is built and reused for every call.
    private val firebaseAnalytics: FirebaseAnalytics = Firebase.analytics

    override fun loadAppInstanceId(onSuccess: (appInstanceId: String?) -> Unit, onError: (th: Throwable) -> Unit) {
        // The task either fails or succeeds, so at most one of the two listeners fires. With no
        // executor given, Play Services tasks deliver listeners on the main thread.
        val task = firebaseAnalytics.appInstanceId
        task.addOnFailureListener { th ->
            onError(th)
        }
        // A null id skips trimming and reaches onSuccess as null.
        task.addOnSuccessListener { appInstanceId ->
            onSuccess(appInstanceId?.trimOrNullIfBlank)
        }
    }

    override fun logEvent(name: String, params: Bundle?) {
        firebaseAnalytics.logEvent(name, params)
    }

    override fun logEvent(name: String, dictionary: Dictionary?) {
        logEvent(name, dictionary?.toBundle())
    }

    override fun setUserId(id: String?) {
        // Passing null clears the user id in Firebase Analytics.
        firebaseAnalytics.setUserId(id)
    }

    override fun setUserProperty(name: String, value: String?) {
        firebaseAnalytics.setUserProperty(name, value)
    }
}
