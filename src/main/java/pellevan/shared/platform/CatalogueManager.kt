/*
 * The companion holds process-wide state: init stores the page address and cache choice that later
 * screens read, and show starts the activity with placement and params as extras. Each screen
 * fetches the page itself with OkHttp off the main thread and hands the HTML to its WebView, so
 * the reload button repeats the same fetch.
 */
package pellevan.shared.platform

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.webkit.WebSettings
import android.webkit.WebView
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.updateLayoutParams
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import pellevan.shared.R
import pellevan.shared.util.BackPressedCallback
import pellevan.shared.util.throwIfCancel
import pellevan.shared.util.timeouts

/**
 * The catalogue screen, over the game: the page at the URL given to init, with the placement and
 * params of show as query parameters, in a WebView. A progress view shows while the page loads,
 * the error view with a reload button when it can't; close (or back on the first page) returns
 * to the game. The screen reports sk_catalogue_show, sk_catalogue_error and sk_catalogue_close to
 * the event callback.
 */
class CatalogueManager : Activity() {
    fun interface ShownCallback {
        fun onShown(placement: String)
    }

    fun interface EventCallback {
        fun onEvent(name: String, extra: String?)
    }

    companion object {
        private const val EXTRA_PLACEMENT = "placement"
        private const val EXTRA_PARAMS = "params"

        /**
         * One client for all screens, built on first use; every timeout, the whole call included,
         * is 10 seconds, so a stalled fetch ends in the error view.
         */
        private val client by lazy { OkHttpClient.Builder().timeouts(10.seconds).build() }

        @Volatile private var url: String? = null
        @Volatile private var disableCache = false
        @Volatile private var shownCallback: ShownCallback? = null
        @Volatile private var eventCallback: EventCallback? = null

        /** Sets the page that show opens; with disableCache the page's files are not cached. */
        fun init(context: Context, url: String, disableCache: Boolean) {
            this.url = url
            this.disableCache = disableCache
        }

        /** Opens the screen from any context. */
        fun show(context: Context, placement: String, params: String?) {
            // FLAG_ACTIVITY_NEW_TASK lets a context that is not an activity, such as the
            // application, start the screen.
            context.startActivity(
                Intent(context, CatalogueManager::class.java)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    .putExtra(EXTRA_PLACEMENT, placement)
                    .putExtra(EXTRA_PARAMS, params)
            )
        }

        fun setShownCallback(callback: ShownCallback?) {
            shownCallback = callback
        }

        fun setEventCallback(callback: EventCallback?) {
            eventCallback = callback
        }
    }

    private val scope = MainScope()
    private lateinit var backPressedCallback: BackPressedCallback
    private lateinit var webView: WebView
    private lateinit var progress: View
    private lateinit var errorContainer: View
    private val placement get() = intent.getStringExtra(EXTRA_PLACEMENT).orEmpty()
    /**
     * Null when init was not called or url is not an http or https URL. Placement, and params only
     * when present, are appended after any existing query, percent-encoded. Being lazy, it is
     * computed once, so reloads ask for the same address.
     */
    private val pageUrl by lazy {
        url?.toHttpUrlOrNull()?.newBuilder()?.addQueryParameter("placement", placement)
            ?.apply { intent.getStringExtra(EXTRA_PARAMS)?.let { addQueryParameter("params", it) } }?.build()?.toString()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.sg_catalogue)
        // The screen draws under the system bars; the spacer keeps the buttons below them.
        WindowCompat.setDecorFitsSystemWindows(window, false)
        findViewById<View>(R.id.sg_inset_spacer_view)!!.setOnApplyWindowInsetsListener { view, insets ->
            val bars = WindowInsetsCompat.toWindowInsetsCompat(insets).getInsets(WindowInsetsCompat.Type.systemBars() or WindowInsetsCompat.Type.displayCutout())
            view.updateLayoutParams { height = bars.top }
            insets
        }
        progress = findViewById<View>(R.id.sg_progress)!!
        errorContainer = findViewById<View>(R.id.sg_error_container)!!
        webView = WebView(this)
        webView.settings.javaScriptEnabled = true
        webView.settings.cacheMode = if (disableCache) WebSettings.LOAD_NO_CACHE else WebSettings.LOAD_DEFAULT
        // Index 0 puts the WebView first in the container's drawing order, beneath any views the
        // layout already placed there.
        findViewById<ViewGroup>(R.id.sg_web_view_container)!!.addView(webView, 0, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        findViewById<View>(R.id.sg_close_button)!!.setOnClickListener { close() }
        findViewById<View>(R.id.sg_reload_button)!!.setOnClickListener { load() }
        backPressedCallback = BackPressedCallback(this) { if (webView.canGoBack()) webView.goBack() else close() }
        load()
        // load runs on every creation, but a screen recreated from saved state, such as after
        // rotation, reports no second show.
        if (savedInstanceState == null) {
            eventCallback?.onEvent("sk_catalogue_show", placement)
            shownCallback?.onShown(placement)
        }
    }

    private fun load() {
        progress.visibility = View.VISIBLE
        errorContainer.visibility = View.GONE
        scope.launch {
            // A missing pageUrl throws IllegalStateException inside runCatching, so it ends in the
            // error view too. runCatching also catches cancellation, which is rethrown next, so a
            // destroyed screen neither touches its views nor reports an error.
            val page = runCatching { withContext(Dispatchers.IO) { fetch(checkNotNull(pageUrl) { "No catalogue URL" }) } }
            page.exceptionOrNull()?.throwIfCancel()
            progress.visibility = View.GONE
            // The fetched address is the base, so the page's relative links and resources resolve
            // against it.
            page.onSuccess { webView.loadDataWithBaseURL(pageUrl, it, "text/html", "utf-8", null) }.onFailure {
                errorContainer.visibility = View.VISIBLE
                eventCallback?.onEvent("sk_catalogue_error", it.toString())
            }
        }
    }

    /**
     * Blocks until the response arrives, hence the IO dispatcher; a non-2xx status fails with a
     * message such as HTTP 404 and the address, and use closes the response.
     */
    private fun fetch(pageUrl: String): String = client.newCall(Request.Builder().url(pageUrl).build()).execute().use {
        check(it.isSuccessful) { "HTTP ${it.code} for $pageUrl" }
        it.body!!.string()
    }

    private fun close() {
        eventCallback?.onEvent("sk_catalogue_close", placement)
        finish()
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        backPressedCallback.onBackPressed()
    }

    override fun onDestroy() {
        // Cancelling first stops a running load before the WebView is destroyed, so nothing is
        // loaded into a destroyed view.
        scope.cancel()
        webView.destroy()
        super.onDestroy()
    }
}
