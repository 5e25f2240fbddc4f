package pellevan.saykit

/**
 * Told each banner display as JSON, on the work thread.
 */
interface SayKitBannerDisplayedCallback {
    fun onBannerDisplayed(json: String)
}
