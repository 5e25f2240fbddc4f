/*
 * Factory that returns an AppVersionWithSegmentImpl built from the given dependencies.
 */
package pellevan.saykit.common

internal fun AppVersionWithSegment(dependencies: AppVersionWithSegment.Dependencies): AppVersionWithSegment {
    return AppVersionWithSegmentImpl(dependencies)
}
