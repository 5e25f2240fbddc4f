/*
 * Forwards crash-report log lines, exception records, custom keys and the user id straight to the
 * Firebase Crashlytics instance, adding nothing on the way.
 */
package pellevan.saykit.platform

import com.google.firebase.Firebase
import com.google.firebase.crashlytics.crashlytics

internal fun FirebaseCrashlyticsWrapper(dependencies: FirebaseCrashlyticsWrapper.Dependencies): FirebaseCrashlyticsWrapper =
    object : FirebaseCrashlyticsWrapper, FirebaseCrashlyticsWrapper.Dependencies by dependencies {
        // Fetched once when the factory runs, so the default Firebase app has to be initialized
        // before this wrapper is built.
        private val firebaseCrashlytics = Firebase.crashlytics

        override fun log(message: String) {
            firebaseCrashlytics.log(message)
        }

        override fun recordException(throwable: Throwable) {
              firebaseCrashlytics.recordException(throwable)
        }

        override fun setCustomKey(key: String, value: String) {
            firebaseCrashlytics.setCustomKey(key, value)
        }

        override fun setUserId(identifier: String) {
            firebaseCrashlytics.setUserId(identifier)
        }
    }

internal interface FirebaseCrashlyticsWrapper {
    fun log(message: String)
    fun recordException(throwable: Throwable)
    fun setCustomKey(key: String, value: String)
    fun setUserId(identifier: String)

    /**
     * Declares nothing, yet the factory still takes an instance and delegates to it.
     */
    interface Dependencies
}
