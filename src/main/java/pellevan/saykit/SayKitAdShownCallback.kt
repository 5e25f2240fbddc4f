package pellevan.saykit

/**
 * Told each full-screen ad that was shown, on the work thread. creativeId is empty when the
 * network gave none.
 */
interface SayKitAdShownCallback {
    fun onAdShown(type: String, time: String, network: String, creativeId: String)
}
