/*
 * Public factory that wraps the given dependencies in an ApplicationDirectoriesImpl.
 */
package pellevan.saykit.common

fun ApplicationDirectories(dependencies: ApplicationDirectories.Dependencies): ApplicationDirectories = ApplicationDirectoriesImpl(dependencies)
