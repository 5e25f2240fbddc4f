// Stand-in for the maker's event uploader, by.pellevan.SayEndpoint, which no registry here serves;
// written from what EventsSenderKt calls. It keeps the requests it is given in memory (priority ones
// ahead of the others) and, on flushRequests() or every autoFlush period, POSTs them to the URL it is
// set to as one body, one request per line, with the OkHttpClient from its lambda. All of its work
// runs on the Handler it is given. Nothing is sent while no URL is set; a failed POST (exception or
// non-2xx) keeps the lines, in order, for the next flush. Nothing is kept on disk.
package by.pellevan

import android.content.Context
import android.os.Handler
import android.os.HandlerThread
import android.util.Log
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

class SayEndpoint(
    @Suppress("UNUSED_PARAMETER") context: Context,
    private val name: String,
    private val handler: Handler,
    private val client: () -> OkHttpClient,
) {
    /** How added requests are put together into one body; only newline-separated lines exist here. */
    @Suppress("EnumEntryName", "ClassName")
    enum class batch { appendWithNewLine }

    // Touched on the handler's thread only.
    private val priority = ArrayList<String>()
    private val normal = ArrayList<String>()
    private var url: String? = null
    private var opened = false
    private var autoFlushMillis = 0
    private val autoFlushTask = object : Runnable {
        override fun run() {
            flushNow()
            if (autoFlushMillis > 0) handler.postDelayed(this, autoFlushMillis.toLong())
        }
    }

    /** Makes the endpoint ready: flushes send from now on. */
    fun open() {
        handler.post { opened = true }
    }

    /** Flushes every [millis] ms from now on (0 or less stops it). */
    fun autoFlush(millis: Int) {
        handler.post {
            handler.removeCallbacks(autoFlushTask)
            autoFlushMillis = millis
            if (millis > 0) handler.postDelayed(autoFlushTask, millis.toLong())
        }
    }

    /** Sets where flushes POST to; requests added before it wait for it. */
    fun setUrl(url: String) {
        handler.post { this.url = url }
    }

    fun addBatchRequest(request: String, mode: batch, isPriority: Boolean = false) {
        handler.post {
            when (mode) {
                batch.appendWithNewLine -> (if (isPriority) priority else normal).add(request)
            }
        }
    }

    fun flushRequests() {
        handler.post { flushNow() }
    }

    private fun flushNow() {
        val url = url
        if (!opened || url == null || (priority.isEmpty() && normal.isEmpty())) return
        val sentPriority = priority.size
        val sentNormal = normal.size
        val body = (priority + normal).joinToString("\n")
        val sent = try {
            val request = Request.Builder()
                .url(url)
                .post(body.toRequestBody("application/json; charset=utf-8".toMediaType()))
                .build()
            client().newCall(request).execute().use { response ->
                if (!response.isSuccessful) Log.w(name, "POST $url answered ${response.code}; kept for the next flush")
                response.isSuccessful
            }
        } catch (e: Exception) {
            Log.w(name, "POST $url failed; kept for the next flush", e)
            false
        }
        if (sent) {
            priority.subList(0, sentPriority).clear()
            normal.subList(0, sentNormal).clear()
        }
    }

    companion object {
        private val defaultThread by lazy { HandlerThread("SayEndpoint").apply { start() } }

        /** A Handler on the endpoint's own background thread. */
        @JvmStatic
        fun getDefaultHandler(): Handler = Handler(defaultThread.looper)
    }
}
