/*
 * Fetches the Firebase Cloud Messaging registration token asynchronously and hands it to one of
 * two callbacks.
 */
package pellevan.saykit.platform

import com.google.firebase.Firebase
import com.google.firebase.messaging.messaging
import pellevan.shared.util.trimOrNullIfBlank

internal fun FirebaseMessagingWrapper(dependencies: FirebaseMessagingWrapper.Dependencies): FirebaseMessagingWrapper = object : FirebaseMessagingWrapper, FirebaseMessagingWrapper.Dependencies by dependencies {
    private val firebaseMessaging = Firebase.messaging

    override fun loadToken(
        onSuccess: (String?) -> Unit,
        onError: (Throwable) -> Unit
    ) {
        // The token Task completes once, so at most one callback fires; a successful value goes
        // through trimOrNullIfBlank first, which is why onSuccess takes a nullable String.
        firebaseMessaging.token
            .addOnFailureListener { onError(it) }
            .addOnSuccessListener { onSuccess(it.trimOrNullIfBlank) }
    }
}

internal interface FirebaseMessagingWrapper {
    fun loadToken(onSuccess: (String?) -> Unit, onError: (Throwable) -> Unit)

    interface Dependencies
}
