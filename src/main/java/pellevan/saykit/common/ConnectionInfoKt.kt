/*
 * Factory that wraps the given dependencies in a ConnectionInfoImpl instance.
 */
package pellevan.saykit.common

internal fun ConnectionInfo(dependencies: ConnectionInfo.Dependencies): ConnectionInfo {
    return ConnectionInfoImpl(dependencies)
}
