/*
 * Sends GET requests in the background without returning their results. enqueue appends a URL
 * under the instance lock. A loop started in init takes URLs from the same list under that lock
 * and fetches them one at a time on the configured IO dispatcher.
 */
package pellevan.saypromo.ad

import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import okhttp3.HttpUrl
import pellevan.saypromo.SayPromoComponent
import pellevan.shared.util.ignoreErrorCoroutineContext
import pellevan.shared.util.throwIfCancel
import java.util.LinkedList

internal class UrlQueue(
    component: SayPromoComponent,
) : UrlQueueDependencies by component {

    private val pendingUrls = LinkedList<HttpUrl>()

    init {
        component.scope.launch(component.adConfig.ioDispatcher + ignoreErrorCoroutineContext) {
            // Sends queued requests one at a time, polling less often while the queue is empty
            while (true) {
                // Locking on the same monitor as the @Synchronized enqueue keeps the LinkedList
                // consistent. poll returns null when the list is empty.
                val url = synchronized(this@UrlQueue) { pendingUrls.poll() }
                if (url != null) {
                    sendRequest(this@UrlQueue, url)
                }
                // For example, three queued URLs are sent about 10 ms apart. A URL added while the
                // list is empty may wait up to a second.
                delay(if (url != null) 10L else 1000L)
            }
        }
    }

    @Synchronized
    fun enqueue(url: HttpUrl) {
        pendingUrls.add(url)
    }

    internal companion object {
        // Failures other than cancellation are ignored
        suspend fun sendRequest(queue: UrlQueue, url: HttpUrl) {
            try {
                // The response body is never read and is closed at once.
                queue.httpService.fetch(url).close()
            } catch (e: Throwable) {
                throwIfCancel(e)
            }
        }
    }
}
