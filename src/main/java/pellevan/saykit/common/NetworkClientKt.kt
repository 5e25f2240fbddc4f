/*
 * Factory that builds the NetworkClient implementation from its dependencies.
 */
package pellevan.saykit.common

internal fun NetworkClient(dependencies: NetworkClient.Dependencies): NetworkClient = NetworkClientImpl(dependencies)
