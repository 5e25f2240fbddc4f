package pellevan.saykit.common

/**
 * Public factory that hides AppVersionWithSegmentImpl behind its interface.
 */
fun AppVersionWithSegment(dependencies: AppVersionWithSegment.Dependencies): AppVersionWithSegment {
    return AppVersionWithSegmentImpl(dependencies)
}
