/*
 * Factory that builds InitializerImpl from the given dependencies.
 */
package pellevan.saykit.common

internal fun Initializer(dependencies: Initializer.Dependencies): Initializer =
    InitializerImpl(dependencies)
