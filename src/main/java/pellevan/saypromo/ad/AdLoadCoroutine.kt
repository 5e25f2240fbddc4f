/*
 * Runs one ad load for a controller. It loads the ad response, stores it in the controller's
 * LoadingState, downloads its resources, then reports success or failure to the controller.
 */
package pellevan.saypromo.ad

import pellevan.shared.util.checkIsActive
import pellevan.shared.util.throwIfCancel

internal class AdLoadCoroutine(
    private val controller: LoadController,
    private val request: AdRequest,
    private val state: AdStatus
) {
    suspend fun run() {
        val response = try {
            val actions = controller.services.adLoader
            // The cast assumes the given state is EmptyState. Any other state throws here and ends
            // up in onLoadFailed.
            val response = actions.loadAd(request, (state as EmptyState).source)
            checkIsActive()
            // Only a controller still in LoadingState receives the response, and the new state
            // keeps its existing request and callback.
            synchronized(controller) {
                val state = controller.state
                if (state is LoadingState) {
                    controller.state = LoadingState(state.request, state.callback, response)
                }
            }
            controller.services.resourceDownloader.download(
                request,
                response.creative,
                response.template,
                response.cacheClean
            )
            response
        } catch(e: Throwable) {
            // Cancellation is rethrown here instead of being passed to onLoadFailed.
            e.throwIfCancel()
            checkIsActive()
            controller.onLoadFailed(e)
            return
        }
        checkIsActive()
        controller.onLoadSuccess(response)
    }
}
