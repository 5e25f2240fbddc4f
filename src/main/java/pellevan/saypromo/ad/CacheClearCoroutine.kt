/*
 * Deletes the cached files that match the request id, then passes the controller's scope to
 * destroy, in that order.
 */
package pellevan.saypromo.ad

import pellevan.shared.util.destroy

internal class CacheClearCoroutine(private val controller: LoadController, private val requestId: String) {
    suspend fun run() {
        controller.fileCache.deleteMatching(requestId)

        destroy(controller.scope)
    }
}
