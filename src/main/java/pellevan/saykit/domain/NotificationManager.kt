/*
 * Fetches a push-messaging token once notification permission allows it, records the result as a
 * "notification_token" analytics event, and passes the token to a registered callback. Init picks
 * a path by Android version and permission state. Below Android 13, or when permission is already
 * granted, it loads the token at once. Otherwise it waits for the game activity and either reports
 * denial right away or asks the user through a one-off result registry entry. Every path ends in
 * callNotificationTokenReceivedCallback, which reads the stored token at that moment and calls the
 * callback on the work coroutine scope.
 */
package pellevan.saykit.domain

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.ActivityResultRegistryOwner
import androidx.activity.result.contract.ActivityResultContracts
import java.util.UUID
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import pellevan.saykit.SayKitNotificationTokenReceivedCallback
import pellevan.saykit.ServiceLocator
import pellevan.saykit.common.EventsTracker
import pellevan.saykit.common.GameActivity
import pellevan.saykit.platform.FirebaseCrashlyticsWrapper
import pellevan.saykit.platform.FirebaseMessagingWrapper
import pellevan.saykit.platform.Logger

object NotificationManager {
    private val context: Context by ServiceLocator.context
    private val coroutineScopeWork: CoroutineScope by ServiceLocator.coroutineScopeWork
    internal val eventsTracker: EventsTracker by ServiceLocator.eventsTracker
    internal val firebaseCrashlyticsWrapper: FirebaseCrashlyticsWrapper by ServiceLocator.firebaseCrashlyticsWrapper
    private val firebaseMessagingWrapper: FirebaseMessagingWrapper by ServiceLocator.firebaseMessagingWrapper
    private val gameActivity: GameActivity by ServiceLocator.gameActivity
    val logger: Logger by ServiceLocator.logger

    /**
     * Null until a load succeeds, and set back to null if the loader reports a null token;
     * getNotificationToken turns null into "".
     */
    private var token: String? = null
    @JvmField
    var notificationTokenReceivedCallback: SayKitNotificationTokenReceivedCallback? = null

    /**
     * Suspends only while waiting for the activity; the permission answer arrives later through
     * the registry lambda, so Init can return before any token is known.
     */
    suspend fun Init() {
        // Before API 33 (TIRAMISU), POST_NOTIFICATIONS is not a runtime permission, so the token
        // is loaded without asking.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            load()
        }
        else if (context.checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED) {
            load()
        }
        else {
            val activity = gameActivity.waitActivityCreated()
            // A true result means the user has refused before; this is reported as a denial
            // without showing a prompt.
            if (activity.shouldShowRequestPermissionRationale(Manifest.permission.POST_NOTIFICATIONS)) {
                eventsTracker.track(
                    event = "notification_token",
                    extra = "Denied",
                    param1 = 1,
                    extra2 = "",
                )
                // The callback gets "" here unless an earlier load already stored a token.
                callNotificationTokenReceivedCallback()
            } else {
                // A random key gives each call its own entry in the activity's result registry,
                // let go once the answer is in.
                val uuid = UUID.randomUUID()
                // lateinit lets the result lambda refer to the launcher that register returns only
                // after the lambda is built.
                lateinit var launcher: ActivityResultLauncher<String>
                // The cast requires the activity to implement ActivityResultRegistryOwner;
                // otherwise it throws ClassCastException.
                launcher = (activity as ActivityResultRegistryOwner).activityResultRegistry.register(
                    uuid.toString(),
                    ActivityResultContracts.RequestPermission()
                ) { isGranted: Boolean ->
                    launcher.unregister()
                    // isGranted is the user's answer to the POST_NOTIFICATIONS request from
                    // RequestPermission.
                    if (isGranted) {
                        load()
                    } else {
                        eventsTracker.track(
                            event = "notification_token",
                            extra = "Denied",
                            param1 = 1,
                            extra2 = "",
                        )
                        callNotificationTokenReceivedCallback()
                    }
                }
                // The launch must follow registration, because the lambda unregisters this key
                // once the answer comes back.
                launcher.launch(Manifest.permission.POST_NOTIFICATIONS)
            }
        }
    }

    /**
     * Returns "" both before any load and after a load that reported a null token.
     */
    fun getNotificationToken(): String = token ?: ""

    /**
     * Replaces any earlier callback; the value is read when the dispatch coroutine runs, not when
     * the result is produced.
     */
    fun setNotificationTokenReceivedCallback(callback: SayKitNotificationTokenReceivedCallback) {
        notificationTokenReceivedCallback = callback
    }

    /**
     * param1 is 0 for a received token, 1 for a null token or denial, and 2 for
     * a load failure.
     */
    private fun load() {
        // On error, the stored token is left as it was, so the callback may still receive a token
        // from an earlier successful load.
        firebaseMessagingWrapper.loadToken(
            onSuccess = { token ->
                this.token = token
                val message = "[NotificationManager] token=$token"
                if (token == null) {
                    // A null token counts as a denial and is logged as a warning, not a debug
                    // message.
                    logger.logWarning(message)
                    eventsTracker.track(
                        event = "notification_token",
                        extra = "Denied",
                        param1 = 1,
                        extra2 = "",
                    )
                } else {
                    logger.logDebug(message)
                    // The token itself is sent as extra2 only in the "Authorized" event.
                    eventsTracker.track(
                        event = "notification_token",
                        extra = "Authorized",
                        param1 = 0,
                        extra2 = token,
                    )
                }
                callNotificationTokenReceivedCallback()
            },
            onError = { e ->
                logger.logError("[NotificationManager]", e)
                eventsTracker.track(
                    event = "notification_token",
                    extra = "Denied",
                    param1 = 2,
                    extra2 = "",
                )
                callNotificationTokenReceivedCallback()
            }
        )
    }

    private fun callNotificationTokenReceivedCallback() {
        val notificationToken = getNotificationToken()
        val message = "[NotificationManager][callNotificationTokenReceivedCallback]" +
                " token=$notificationToken"
        logger.logDebug(message)
        // The callback runs on the work scope, not the caller's thread; if no callback is set,
        // nothing is called.
        coroutineScopeWork.launch {
            notificationTokenReceivedCallback?.onNotificationTokenReceived(notificationToken)
        }
    }
}
