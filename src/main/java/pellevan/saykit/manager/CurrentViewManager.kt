package pellevan.saykit.manager

import pellevan.saykit.common.EventsTracker
import pellevan.saykit.model.CurrentView

/**
 * What is on screen: the game, or a full-screen ad over it. Each change is sent as an "activity"
 * event.
 */
internal interface CurrentViewManager {
    val value: CurrentView

    fun pauseGame()
    fun resumeGame()
    fun pauseAdInterstitial(network: String)
    fun pauseAdRewarded(network: String)

    interface Dependencies {
        val eventsTracker: EventsTracker
    }
}
