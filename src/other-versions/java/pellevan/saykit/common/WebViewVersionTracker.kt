/*
 * Reads the WebView version and saves it in the background when one is available.
 */
package pellevan.saykit.common

import kotlinx.coroutines.launch

internal fun WebViewVersionTracker(dependencies: WebViewVersionTracker.Dependencies): WebViewVersionTracker {
    return WebViewVersionTrackerImpl(dependencies)
}

private class WebViewVersionTrackerImpl(
    dependencies: WebViewVersionTracker.Dependencies
) : WebViewVersionTracker,
    WebViewVersionTracker.Dependencies by dependencies
{
    override suspend fun run() {
        // A null version ends run without saving anything.
        val webViewVersion = webViewInfo.getWebViewVersion() ?: return
        // The save runs in a separate coroutine on scope, so run returns without waiting for the
        // write to finish.
        scope.launch {
            webViewVersionStore.save(webViewVersion)
        }
    }
}
