/*
 * Obtains a push notification token after making sure the notification permission is granted,
 * prompting through the current activity on Android 13 and later when needed. Each denial, and
 * each token or error delivered back, is recorded as a notification_token analytics event. Each of
 * these then ends in invokeTokenCallback, which passes the stored token to the registered callback
 * on the shared coroutine scope. Services are read through ServiceLocator getters on each access.
 */
package pellevan.saykit.core

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import android.os.Build
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.ActivityResultRegistryOwner
import androidx.activity.result.contract.ActivityResultContracts
import java.util.UUID
import kotlinx.coroutines.launch
import pellevan.saykit.SayKitNotificationTokenReceivedCallback

internal object NotificationManager {

    private val logger get() = ServiceLocator.logger.value
    private val externalAdsAnalytics get() = ServiceLocator.analytics.value
    private val scope get() = ServiceLocator.scope.value
    private val pushNotificationsPermissionRequesterFactory get() = ServiceLocator.pushTokenProvider.value
    private val activityManager get() = ServiceLocator.activityTracker.value

    /**
     * The last token delivered to onTokenReceived. It is null before any token arrives or after a
     * null token was delivered.
     */
    var token: String? = null
    var tokenCallback: SayKitNotificationTokenReceivedCallback? = null

    fun invokeTokenCallback() {
        // A missing token is sent to the callback as an empty string, and the callback runs
        // asynchronously in scope.
        val token = token ?: ""
        val message = "[NotificationManager][callNotificationTokenReceivedCallback] token=$token"
        logger.debug(message)
        scope.launch { tokenCallback?.onNotificationTokenReceived(token, message) }
    }

    /**
     * Both outcomes of the token request route back into onTokenReceived or onTokenError.
     */
    private fun registerCallbacks() {
        pushNotificationsPermissionRequesterFactory.requestToken(
            ::onTokenReceived,
            ::onTokenError,
        )
    }

    suspend fun requestPermission() {

        // Before Android 13 there is no runtime POST_NOTIFICATIONS permission, so the token is
        // requested directly.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            registerCallbacks()
            return
        }

        val grantedStatus =
            ServiceLocator.appComponent.value.application.value.checkSelfPermission(
                Manifest.permission.POST_NOTIFICATIONS,
            )

        if (grantedStatus == PackageManager.PERMISSION_GRANTED) {
            registerCallbacks()
            return
        }

        // Suspends until an activity is available. The cast to Activity here, and to
        // ActivityResultRegistryOwner below, requires the current activity to be one.
        val activity = ActivityAwaiter.await(activityManager.currentActivity) as Activity

        // When the system says a rationale should be shown, the user has denied before, so this
        // path records a denial without prompting again.
        if (activity.shouldShowRequestPermissionRationale(
                Manifest.permission.POST_NOTIFICATIONS
            )) {
            externalAdsAnalytics.trackEvent(
                "notification_token",
                value = 1,
                extra = "",
                status = "Denied",
            )
            invokeTokenCallback()
        } else {
            // lateinit lets the result callback refer to the launcher it is registered with, so it
            // can unregister itself after its single result.
            lateinit var launcher: ActivityResultLauncher<String>
            launcher = (activity as ActivityResultRegistryOwner).activityResultRegistry.register(
                UUID.randomUUID().toString(),
                ActivityResultContracts.RequestPermission(),
            ) { isGranted ->
                launcher.unregister()
                if (isGranted) {
                    registerCallbacks()
                } else {
                    externalAdsAnalytics.trackEvent(
                        "notification_token",
                        value = 1,
                        extra = "",
                        status = "Denied",
                    )
                    invokeTokenCallback()
                }
            }
            launcher.launch(Manifest.permission.POST_NOTIFICATIONS)
        }
    }

    /**
     * Referring to ServiceLocator makes it initialize when this object does.
     */
    init {
        ServiceLocator
    }

    /**
     * Analytics value codes used here are 0 for authorized, with the token as extra, and 1 for
     * denied. onTokenError uses 2.
     */
    fun onTokenReceived(token: String?) {
        NotificationManager.token = token
        val tag = "[NotificationManager]"
        if (token == null) {
            logger.warn("$tag token=$token")
            externalAdsAnalytics.trackEvent(
                "notification_token",
                value = 1,
                extra = "",
                status = "Denied",
            )
        } else {
            logger.debug("$tag token=$token")
            externalAdsAnalytics.trackEvent(
                "notification_token",
                value = 0,
                extra = token,
                status = "Authorized",
            )
        }
        invokeTokenCallback()
    }

    /**
     * Errors are logged and reported as Denied with value 2. The callback still runs, receiving
     * any token stored earlier.
     */
    fun onTokenError(error: Throwable) {
        logger.error("[NotificationManager]", error)
        externalAdsAnalytics.trackEvent(
            "notification_token",
            value = 2,
            extra = "",
            status = "Denied",
        )
        invokeTokenCallback()
    }
}
