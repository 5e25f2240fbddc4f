package pellevan.saykit.common

/**
 * The app's SayKit key, from the app's manifest. It names the app to every SayKit server.
 */
internal class AppKey(private val dependencies: Dependencies) {
    interface Dependencies {
        val manifestParameters: ManifestParameters
    }

    val value: String get() = dependencies.manifestParameters.appKey.orEmpty()
}
