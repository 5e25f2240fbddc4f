/*
 * Sets up a WebView subclass that shows promo pages served from the file cache's root directory
 * and links them to the ad controller. The constructor applies the WebView settings, the asset
 * loader and a JavaScript object named SayPromo, whose callbacks go to the companion's handlers.
 * Those handlers lock the controller, act only while its state is ShowingState, and enqueue
 * tracking URLs built from the response. Calls from native code to the page go through
 * window.sayPromoBridge via evaluateJavascript, and load() injects the script variables before it
 * loads the page.
 */
package pellevan.saypromo.ad

import android.content.Context
import android.graphics.Color
import android.media.AudioManager
import android.util.AttributeSet
import android.webkit.WebSettings
import android.webkit.WebView
import androidx.webkit.ScriptHandler
import androidx.webkit.WebViewAssetLoader
import androidx.webkit.WebViewCompat
import androidx.webkit.WebViewFeature
import java.util.Locale
import kotlin.math.roundToInt
import org.json.JSONObject
import pellevan.saypromo.R
import pellevan.saypromo.SayPromoHolder
import pellevan.saypromo.SayPromoThrowable
import pellevan.saypromo.widget.SayPromoWebPlayerView
import pellevan.shared.util.orEmpty

abstract class PromoWebView : WebView {
    @JvmOverloads
    constructor(context: Context, attributeSet: AttributeSet? = null) : super(context, attributeSet) {
        // Setup is skipped in layout editor previews, which leaves a bare WebView there.
        if (!isInEditMode) {

            SayPromoHolder.get(context).let { holder ->
                val deviceInfo = holder.deviceInfo
                val jsonMap = holder.jsonMap
                val actionFactory = holder.actionFactory
                val fileCache = holder.fileCache
                val audioVolumeProvider = holder.audioVolumeProvider

                val loader = WebViewAssetLoader.Builder()
                    .addPathHandler(
                        "/saypromo/",
                        WebViewAssetLoader.InternalStoragePathHandler(context, (fileCache as FileCache).rootDir)
                    )
                    .build()

                with (this) {
                    isHorizontalScrollBarEnabled = false
                    isVerticalScrollBarEnabled = false

                    with (settings) {
                        @Suppress("DEPRECATION") setAllowFileAccess(true)
                        setAllowContentAccess(true)
                        @Suppress("DEPRECATION") setCacheMode(WebSettings.LOAD_NO_CACHE)
                        @Suppress("DEPRECATION") setDatabaseEnabled(false)
                        setDomStorageEnabled(true)
                        javaScriptEnabled = true
                        loadsImagesAutomatically = true
                        @Suppress("DEPRECATION") setPluginState(WebSettings.PluginState.OFF)
                        @Suppress("DEPRECATION") setSaveFormData(false)
                        @Suppress("DEPRECATION") setSavePassword(false)
                        @Suppress("DEPRECATION") setUseWideViewPort(true)
                        @Suppress("DEPRECATION") setGeolocationEnabled(false)
                        @Suppress("DEPRECATION") setRenderPriority(WebSettings.RenderPriority.HIGH)
                        @Suppress("DEPRECATION") setAllowFileAccessFromFileURLs(false)
                        mediaPlaybackRequiresUserGesture = false
                    }

                    // Subclasses must be SayPromoWebPlayerView, or this cast throws during
                    // construction.
                    val playerView = this as SayPromoWebPlayerView

                    webChromeClient = PromoChromeClient(playerView)
                    webViewClient = AdWebViewClient(loader, playerView, deviceInfo)
                    // Each JsBridge lambda captures this view, so page calls reach the handlers
                    // with whatever adHolder is set when the call arrives.
                    addJavascriptInterface(
                        JsBridge(
                            jsonMap,
                            actionFactory,
                            { origin, data -> handleClick(this, origin, data) },
                            { handleHidden(this) },
                            { event, extra, origin, data -> handleEvent(this, event, extra, origin, data) },
                            { handleAction(it) },
                            { postVolume(this, audioVolumeProvider) }
                        ),
                        "SayPromo"
                    )

                    setBackgroundColor(Color.TRANSPARENT)
                    setInitialScale(100)
                }
            }
        }
    }

    /**
     * Null until assigned; while it is null, click, hidden, event and action callbacks do nothing
     * and load errors are not reported.
     */
    var adHolder: AdActionHandler? = null

    var ready = false
    var visible = false

    /**
     * Insertion order is kept, so globals are assigned in the order they were put, and a null
     * value becomes an empty object literal.
     */
    val scriptVariables = LinkedHashMap<String, String?>()
    val scriptHandlers = ArrayList<ScriptHandler>()

    fun sendLocale() {
        Locale.getDefault().let {
            evaluateJavascript("window.sayPromoBridge.setLocale('${it.language}')", null)
        }
    }
    
    fun sendVisibility() {
        evaluateJavascript("window.sayPromoBridge.setVisibility($visible)", null)
    }

    fun sendDarkMode() {
        evaluateJavascript("window.sayPromoBridge.setDarkMode(${resources.getBoolean(R.bool.sp_dark_mode)})", null)
    }

    /**
     * Any failure in script injection or loadUrl is reported to the view model's onWebError, or
     * dropped when adHolder is null.
     */
    fun load(tag: String) {
        try {
            injectScripts()
            loadUrl("https://appassets.androidplatform.net/saypromo/$tag/index.html")
        } catch (e: Throwable) {
            val error = SayPromoThrowable.Web("[WebPlayerView][start] ${e.message}")
            adHolder?.let { it.host.adViewModel.onWebError(error) }
        }
    }

    // Drops previously registered start scripts and exposes the variables as window globals
    fun injectScripts() {
        // Failures while removing an old handler are ignored so the remaining handlers are still
        // removed, and the list is cleared even when there are no variables to inject.
        scriptHandlers.forEach { it.runCatching { remove() } }
        scriptHandlers.clear()

        if (scriptVariables.isNotEmpty()) {
            val script = buildString {
                // Values are inserted as raw JavaScript expressions; for example, entries config
                // to {"a":1} and x to null yield window.config = {"a":1};window.x = {};
                scriptVariables.forEach { (name, value) ->
                    append("window.$name = ${value ?: "{}"};")
                }
            }

            val allowedOriginRules = setOf("https://appassets.androidplatform.net")

            val apiFeature = WebViewFeature.DOCUMENT_START_SCRIPT
            val supportScript = WebViewFeature.isFeatureSupported(apiFeature)
            // With document-start support, the script is registered to run before page scripts on
            // each later load from the asset origin; without it, the script is evaluated once in
            // the document that is currently loaded.
            if (supportScript) {
                scriptHandlers += WebViewCompat.addDocumentStartJavaScript(this, script, allowedOriginRules)
            } else {
                evaluateJavascript(script, null)
            }
        }
    }

    internal fun sendDeviceName(deviceInfo: DeviceInfo) {
        // Backslashes are escaped before quotes so the value fits in a single-quoted JS string,
        // because escaping quotes first would double the new backslashes; O'Neil becomes O\'Neil.
        val deviceName = deviceInfo.device.replace("\\", "\\\\").replace("'", "\\'")
        evaluateJavascript("window.sayPromoBridge.setDeviceName('$deviceName')", null)
    }

    fun sendAudioSettings(volume: Int, switch: String) {
        // Volume 40 with switch string s serializes to {"volume":40,"switchState":"s"} and then
        // gets the same escaping as the device name.
        val settings = JSONObject()

        settings.put("volume", volume)
        settings.put("switchState", switch)

        val payload = settings.toString().replace("\\", "\\\\").replace("'", "\\'")

        evaluateJavascript("window.sayPromoBridge.setAudioSettings('$payload')", null)
    }

    companion object {
        private fun handleClick(webView: PromoWebView, origin: String, params: Map<String, String>) {
            val holder = webView.adHolder ?: return
            val controller = holder.host.adViewModel.controller
            // Locking the controller keeps the state check and the URL build consistent with the
            // other handlers that lock it.
            synchronized(controller) {
                val state = controller.state
                if (state is ShowingState) {
                    val clickUrl = state.response.trackClickUrl
                    // The __ORIGIN__ placeholder in the click URL is replaced with the origin,
                    // then client_time and the page's params are set.
                    val url = with(LoadController) {
                        replacePlaceholder(clickUrl.newBuilder(), clickUrl, "__ORIGIN__", origin)
                            .setQueryParameter("client_time", controller.formatCurrentTime().orEmpty)
                            .addParams(params)
                    }.build()
                    controller.urlQueue.enqueue(url)
                } else {
                    // Clicks outside ShowingState enqueue nothing and are only logged.
                    controller.logInvalidState(state, "onClick")
                }
            }
        }

        private fun handleHidden(webView: PromoWebView) {
            val holder = webView.adHolder ?: return
            val viewModel = holder.host.adViewModel
            val controller = viewModel.controller
            synchronized(controller) {
                val state = controller.state
                // State moves to ClosedState before the close URL, the view_close log, the
                // show-queue notice, the cache clear for the session id and the host callback, all
                // under the lock, so no later handler sees ShowingState.
                if (state is ShowingState) {
                    val session = state.request
                    controller.state = ClosedState(session)
                    val url = state.response.trackCloseUrl.newBuilder()
                        .setQueryParameter("client_time", controller.formatCurrentTime().orEmpty)
                        .build()
                    controller.urlQueue.enqueue(url)
                    LoadController.logEvent(controller, session, "view_close")
                    controller.showQueue.onAdClosed()
                    controller.launchCacheClear(session.id)
                    state.callback.onHidden(session.source)
                } else {
                    controller.logInvalidState(state, "onHidden")
                }
            }
            // Runs outside the lock and in every state, so the activity closes even when the hide
            // was logged as invalid.
            viewModel.host.activity.finish()
        }

        private fun handleEvent(webView: PromoWebView, event: String, extra: String, origin: String, params: Map<String, String>) {
            val holder = webView.adHolder ?: return
            val controller = holder.host.adViewModel.controller
            synchronized(controller) {
                val state = controller.state
                if (state is ShowingState) {
                    val eventUrl = state.response.trackEventUrl
                    val url = with(LoadController) {
                        // Placeholders are replaced from the innermost call outward: __EVENT__,
                        // then __EXTRA__, then __ORIGIN__, and each call is given the original
                        // eventUrl.
                        replacePlaceholder(
                            replacePlaceholder(
                                replacePlaceholder(eventUrl.newBuilder(), eventUrl, "__EVENT__", event),
                                eventUrl, "__EXTRA__", extra
                            ),
                            eventUrl, "__ORIGIN__", origin
                        ).setQueryParameter("client_time", controller.formatCurrentTime().orEmpty)
                            .addParams(params)
                    }.build()
                    controller.urlQueue.enqueue(url)
                } else {
                    controller.logInvalidState(state, "onEvent")
                }
            }
        }

        private fun postVolume(webView: PromoWebView, volumeProvider: AudioVolumeProvider) {
            // Posting runs the audio reads and the evaluateJavascript call on the view's UI thread
            // rather than on the caller's thread.
            webView.post {
                // Volume is a percentage of the music stream maximum: 7 of 15 gives 46.67, which
                // rounds to 47.
                val volume = (volumeProvider.audioManager.value.getStreamVolume(AudioManager.STREAM_MUSIC) * 100f /
                    volumeProvider.maxVolume.value).roundToInt()
                // Ringer modes other than silent and vibrate, including unknown values, map to
                // Normal.
                val mode = when (volumeProvider.audioManager.value.ringerMode) {
                    AudioManager.RINGER_MODE_SILENT -> RingerMode.Silent
                    AudioManager.RINGER_MODE_VIBRATE -> RingerMode.Vibrate
                    AudioManager.RINGER_MODE_NORMAL -> RingerMode.Normal
                    else -> RingerMode.Normal
                }

                webView.sendAudioSettings(volume, mode.switchState)
            }
        }

        @JvmStatic
        fun notifyReady(view: SayPromoWebPlayerView) {
            view.evaluateJavascript("window.sayPromoBridge.setReady()", null)
        }
    }

    /**
     * Page actions are forwarded to adHolder and ignored while it is null.
     */
    private fun handleAction(payload: Payload?) {
        adHolder?.handleAction(payload)
    }
}
