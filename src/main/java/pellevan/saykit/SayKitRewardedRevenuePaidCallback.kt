package pellevan.saykit

/**
 * Told the revenue paid for a displayed rewarded ad as JSON, on the work thread.
 */
interface SayKitRewardedRevenuePaidCallback {
    fun onRewardedRevenuePaid(json: String)
}
