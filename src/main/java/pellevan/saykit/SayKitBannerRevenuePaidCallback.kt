package pellevan.saykit

/**
 * Told the revenue paid for a displayed banner as JSON, on the work thread.
 */
interface SayKitBannerRevenuePaidCallback {
    fun onBannerRevenuePaid(json: String)
}
