package pellevan.saykit

/**
 * Told that the rewarded ad started by showRewarded closed, and whether the reward was earned, on
 * the work thread. A failed show reports false.
 */
interface SayKitRewardedClosedCallback {
    fun onRewardedClosed(rewarded: Boolean)
}
