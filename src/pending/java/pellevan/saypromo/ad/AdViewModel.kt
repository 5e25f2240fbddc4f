package pellevan.saypromo.ad

import pellevan.saypromo.SayPromoAdShowError
import pellevan.saypromo.SayPromoThrowable
import pellevan.shared.util.getOrEmpty

internal class AdViewModel(
    private val viewState: AdScreen,
    params: AdShowParams,
) {
    private val controller = params.controller
    private val placement = params.placement
    private val creativeSettings = params.creativeSettings
    private val templateSettings = params.templateSettings

    /**
     * Impression tracking and callbacks run only while the controller is in ShowingState. The web
     * player is set up after the lock in every case.
     */
    fun onDisplayed() {
        synchronized(controller) {
            val state = controller.state
            if (state is ShowingState) {
                // setQueryParameter replaces any client_time already on the impression URL rather
                // than adding a second one.
                val url = state.response.impressionUrl.newBuilder()
                    .setQueryParameter("client_time", controller.clientTime().getOrEmpty())
                    .build()
                controller.services.urlTracker.track(url)
                controller.sendEvent(state.request, "view_shown")
                state.callback.onDisplayed(state.response.placementId)
            } else {
                controller.onWrongState(state, "onDisplayed")
            }
        }
        val activity = viewState.activity
        activity.webPlayerView.adHolder = AdHolder(activity)
        val settings = mapOf(
            "CREATIVE_SETTINGS" to creativeSettings,
            "TEMPLATE_SETTINGS" to templateSettings,
        )
        // Cleared before putAll so settings from an earlier show never carry over.
        viewState.activity.webPlayerView.settings.clear()
        viewState.activity.webPlayerView.settings.putAll(settings)
        viewState.activity.webPlayerView.open(placement.placementId)
    }

    fun onClick() {
        synchronized(controller) {
            val state = controller.state
            if (state is ShowingState) {
                state.callback.onClick(state.response.placementId)
            } else {
                controller.onWrongState(state, "onOpenLink")
            }
        }
    }

    fun onWebError(exception: SayPromoThrowable.Web) {
        synchronized(controller) {
            val state = controller.state
            if (state is ShowingState) {
                val error = SayPromoAdShowError.Web(errorMessageOf(exception))
                controller.failShow(state.response, state.request, state.callback, error)
            } else {
                controller.onWrongState(state, "onWebError")
            }
        }
        // The activity finishes even when the state was not ShowingState, so a web error always
        // closes the screen.
        viewState.activity.finish()
    }
}
