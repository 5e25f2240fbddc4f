package pellevan.saykit

/**
 * Told that the interstitial started by showInterstitial closed, on the work thread.
 */
interface SayKitInterstitialClosedCallback {
    fun onInterstitialClosed()
}
