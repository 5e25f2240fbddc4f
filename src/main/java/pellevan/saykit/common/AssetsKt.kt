/*
 * Factory that wraps the given dependencies in an AssetsImpl instance.
 */
package pellevan.saykit.common

internal fun Assets(dependencies: Assets.Dependencies): Assets = AssetsImpl(dependencies)
