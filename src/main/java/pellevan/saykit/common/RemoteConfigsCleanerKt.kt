/*
 * Factory that builds the RemoteConfigsCleaner implementation from its dependencies.
 */
package pellevan.saykit.common

internal fun RemoteConfigsCleaner(dependencies: RemoteConfigsCleaner.Dependencies): RemoteConfigsCleaner = RemoteConfigsCleanerImpl(dependencies)
