package pellevan.saykit

/**
 * Told the live server's response to a named request.
 */
interface SayKitRequestLiveServerCallback {
    fun onRequestLiveServer(response: String)
}
