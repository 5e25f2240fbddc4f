package pellevan.saykit

/**
 * Told each rewarded ad display as JSON, on the work thread.
 */
interface SayKitRewardedDisplayedCallback {
    fun onRewardedDisplayed(json: String)
}
