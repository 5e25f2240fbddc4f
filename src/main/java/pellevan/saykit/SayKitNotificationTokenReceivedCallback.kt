package pellevan.saykit

/**
 * Told the push notification token once the request ends, on the work thread. The token is empty
 * when permission was denied or loading failed.
 */
interface SayKitNotificationTokenReceivedCallback {
    fun onNotificationTokenReceived(token: String)
}
