package pellevan.saykit

/**
 * Told each interstitial display as JSON, on the work thread.
 */
interface SayKitInterstitialDisplayedCallback {
    fun onInterstitialDisplayed(json: String)
}
