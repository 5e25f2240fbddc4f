package pellevan.saypromo.ad

import android.webkit.RenderProcessGoneDetail
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient

import androidx.webkit.WebViewAssetLoader

import pellevan.saypromo.SayPromoThrowable
import pellevan.saypromo.widget.SayPromoWebPlayerView

internal class AdWebViewClient(
    private val assetLoader: WebViewAssetLoader,
    private val webPlayerView: SayPromoWebPlayerView,
    private val deviceInfo: DeviceInfo,
) : WebViewClient() {

    /**
     * Runs on each finished page load. The visibility held back while the page loaded is sent only
     * after the device name is set and the settings are injected, and setReady comes last.
     */
    override fun onPageFinished(view: WebView, url: String?) {
        webPlayerView.ready = true
        webPlayerView.sendLocale()
        webPlayerView.sendDarkMode()
        webPlayerView.sendDeviceName(deviceInfo)
        webPlayerView.injectScripts()
        webPlayerView.sendVisibility()
        PromoWebView.notifyReady(webPlayerView)
    }

    override fun onReceivedError(
        view: WebView?,
        errorCode: Int,
        description: String?,
        failingUrl: String?
    ) {
        val exception = SayPromoThrowable.Web("onReceivedError: code=$errorCode, description=$description, url=$failingUrl")
        // If no holder, host or view model is set yet, the error is dropped.
        webPlayerView.adHolder?.host?.adViewModel?.onWebError(exception)
    }

    override fun onRenderProcessGone(view: WebView?, detail: RenderProcessGoneDetail?): Boolean {
        val exception = SayPromoThrowable.Web("WebView render process gone: didCrash=${detail?.didCrash()}")
        webPlayerView.adHolder?.host?.adViewModel?.onWebError(exception)
        // Returning true tells WebView the app handled the render crash, so the app process is not
        // killed.
        return true
    }

    override fun shouldInterceptRequest(view: WebView, request: WebResourceRequest): WebResourceResponse? {
        // A null result lets WebView load the request itself.
        return assetLoader.shouldInterceptRequest(request.url)
    }

    override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
        val url = request.url?.toString() ?: ""
        // Local assets are served by the asset loader, everything else goes to the ad holder
        if (url.startsWith("https://appassets.androidplatform.net/")) {
            return false
        }

        webPlayerView.adHolder?.handleAction(StringPayload(url))
        return true
    }
}
