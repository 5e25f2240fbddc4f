/*
 * Keeps the view the user is on, either game, interstitial ad or rewarded ad, in a mutable value.
 * Each method replaces the value and tracks an activity event that carries the view kind, the
 * resume flag and the view's name.
 */
package pellevan.saykit.manager

import pellevan.saykit.model.CurrentView

internal fun CurrentViewManager(dependencies: CurrentViewManager.Dependencies): CurrentViewManager = object :
    CurrentViewManager,
    CurrentViewManager.Dependencies by dependencies {

    // Starts as the same game view that pauseGame sets, until a method is first called.
    override var value: CurrentView = CurrentView.Game(0)

    override fun pauseGame() {
        val game = CurrentView.Game(0)
        value = game

        // param1 encodes the view kind: 0 is game, 1 is interstitial and 2 is rewarded. param2 is
        // 1 only on resume.
        eventsTracker.track(event = "activity", param1 = 0, param2 = 0, extra = game.name)
    }

    override fun resumeGame() {
        val game = CurrentView.Game(3)
        value = game

        eventsTracker.track(event = "activity", param1 = 0, param2 = 1, extra = game.name)
    }

    override fun pauseAdInterstitial(network: String) {
        // The ad network string becomes part of the stored view.
        val interstitial = CurrentView.Ad.Interstitial(1, network)
        value = interstitial

        eventsTracker.track(event = "activity", param1 = 1, param2 = 0, extra = interstitial.name)
    }

    override fun pauseAdRewarded(network: String) {
        val rewarded = CurrentView.Ad.Rewarded(2, network)
        value = rewarded

        eventsTracker.track(event = "activity", param1 = 2, param2 = 0, extra = rewarded.name)
    }
}
