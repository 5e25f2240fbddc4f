package pellevan.saykit.model

/**
 * A store page to open: App has only a link for the store app, AppAndBrowser also has a web link
 * to open when the app link fails.
 */
internal sealed class StoreDeepLink {
    class App(val link: String) : StoreDeepLink()

    class AppAndBrowser(val appLink: String, val browserLink: String) : StoreDeepLink()
}
