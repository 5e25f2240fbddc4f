/*
 * Connects the ad screen's events to its LoadController. Each callback reads controller.state
 * under the controller's lock and acts only in ShowingState; otherwise it logs the invalid state
 * under the callback's name. onDisplayed also sets up the web player, and onWebError closes the
 * activity.
 */
package pellevan.saypromo.ad

import pellevan.saypromo.SayPromoAdShowError
import pellevan.saypromo.SayPromoThrowable
import pellevan.shared.util.getOrEmpty

internal class AdViewModel(
    val host: AdActionHost,
    params: AdShowParams,
) {
    val controller = params.controller
    private val request = params.request
    private val creativeSettings = params.creativeSettings
    private val templateSettings = params.templateSettings

    fun onDisplayed() {
        synchronized(controller) {
            val state = controller.state
            if (state is ShowingState) {
                // client_time is set to the formatted current time, passed through getOrEmpty. The
                // URL is only queued in urlQueue here, not fetched.
                val url = state.response.trackImpressionUrl.newBuilder()
                    .setQueryParameter("client_time", controller.formatCurrentTime().getOrEmpty())
                    .build()
                controller.urlQueue.enqueue(url)
                LoadController.logEvent(controller, state.request, "view_shown")
                state.callback.onDisplayed(state.request.source)
            } else {
                controller.logInvalidState(state, "onDisplayed")
            }
        }
        // Player setup runs outside the lock and whatever the state was, so the creative still
        // loads after an invalid-state log.
        val activity = host.activity
        activity.webPlayerView.adHolder = AdActionHandler(activity)
        val settings = mapOf(
            "CREATIVE_SETTINGS" to creativeSettings,
            "TEMPLATE_SETTINGS" to templateSettings,
        )
        // Clearing first drops variables from any earlier load, leaving only the two settings
        // entries before load(request.id) starts the page.
        host.activity.webPlayerView.scriptVariables.clear()
        host.activity.webPlayerView.scriptVariables.putAll(settings)
        host.activity.webPlayerView.load(request.id)
    }

    fun onClick() {
        synchronized(controller) {
            val state = controller.state
            if (state is ShowingState) {
                state.callback.onClick(state.request.source)
            } else {
                controller.logInvalidState(state, "onOpenLink")
            }
        }
    }

    fun onWebError(exception: SayPromoThrowable.Web) {
        synchronized(controller) {
            val state = controller.state
            if (state is ShowingState) {
                val error = SayPromoAdShowError.Web(exception.toErrorMessage())
                controller.onShowError(state.response, state.request, state.callback, error)
            } else {
                controller.logInvalidState(state, "onWebError")
            }
        }
        // finish runs even when the state was not ShowingState, so any web error closes the ad
        // screen.
        host.activity.finish()
    }
}
