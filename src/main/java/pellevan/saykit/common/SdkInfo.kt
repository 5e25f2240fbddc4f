package pellevan.saykit.common

/**
 * SayKit's version code, sent as "saykit": the version that the SayKit plugin writes into the
 * game's manifest.
 */
internal interface SdkInfo {
    val code: Int

    interface Dependencies {
        val manifestParameters: ManifestParameters
    }
}

internal class SdkInfoImpl(dependencies: SdkInfo.Dependencies) : SdkInfo, SdkInfo.Dependencies by dependencies {
    override val code: Int get() = manifestParameters.version
}
