package pellevan.saykit.data

/**
 * The kind of full-screen ad on screen, or None when no ad is showing.
 */
internal enum class AdType {
    None,
    Interstitial,
    Rewarded,
}
