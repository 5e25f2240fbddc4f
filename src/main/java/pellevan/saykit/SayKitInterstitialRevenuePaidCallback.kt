package pellevan.saykit

/**
 * Told the revenue paid for a displayed interstitial as JSON, on the work thread.
 */
interface SayKitInterstitialRevenuePaidCallback {
    fun onInterstitialRevenuePaid(json: String)
}
