/*
 * Factory that builds the PlayerId implementation from its dependencies.
 */
package pellevan.saykit.common

internal fun PlayerId(dependencies: PlayerId.Dependencies): PlayerId = PlayerIdImpl(dependencies)
