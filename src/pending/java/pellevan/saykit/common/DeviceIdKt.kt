package pellevan.saykit.common

/**
 * Public factory that hides DeviceIdImpl behind the DeviceId interface.
 */
fun DeviceId(dependencies: DeviceId.Dependencies): DeviceId {
    return DeviceIdImpl(dependencies)
}
