/*
 * Factory that wraps the given dependencies in a DeviceIdImpl instance.
 */
package pellevan.saykit.common

internal fun DeviceId(dependencies: DeviceId.Dependencies): DeviceId {
    return DeviceIdImpl(dependencies)
}
