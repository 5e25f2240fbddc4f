/*
 * Factory that builds the SdkInfo implementation from its dependencies.
 */
package pellevan.saykit.common

internal fun SdkInfo(dependencies: SdkInfo.Dependencies): SdkInfo = SdkInfoImpl(dependencies)
