/*
 * Opens a store deep link through the external browser. For links that carry both an app link and
 * a browser link, it falls back to Chrome tabs when the app link does not open.
 */
package pellevan.saykit.common

import pellevan.saykit.model.StoreDeepLink

internal fun StoreDeepLinkLauncher(dependencies: StoreDeepLinkLauncher.Dependencies): StoreDeepLinkLauncher {
    return StoreDeepLinkLauncherImpl(dependencies)
}

private class StoreDeepLinkLauncherImpl(
    dependencies: StoreDeepLinkLauncher.Dependencies
) : StoreDeepLinkLauncher,
    StoreDeepLinkLauncher.Dependencies by dependencies
{
    override suspend fun open(storeDeepLink: StoreDeepLink) {
        // For a plain App link the result of open is ignored, so a failure there has no fallback.
        when (storeDeepLink) {
            is StoreDeepLink.App -> externalBrowser.open(storeDeepLink.link)
            is StoreDeepLink.AppAndBrowser -> {
                // Fall back to Chrome tabs when the store app link cannot be opened
                if (!externalBrowser.open(storeDeepLink.appLink)) {
                    chromeTabs.open(storeDeepLink.browserLink)
                }
            }
        }
    }
}
