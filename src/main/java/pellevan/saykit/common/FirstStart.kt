/*
 * Holds a nullable first-start flag plus set(), with FirstStartImpl built from matching
 * dependencies.
 */
package pellevan.saykit.common

internal interface FirstStart {
    val value: Boolean?

    fun set()

    interface Dependencies : FirstStartImpl.Dependencies
}

internal fun FirstStart(dependencies: FirstStart.Dependencies): FirstStart =
    FirstStartImpl(dependencies)
