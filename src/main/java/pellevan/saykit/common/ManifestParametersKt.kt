/*
 * Factory building ManifestParametersImpl from dependencies that supply the Context.
 */
package pellevan.saykit.common

internal fun ManifestParameters(dependencies: ManifestParameters.Dependencies): ManifestParameters =
    ManifestParametersImpl(dependencies)
