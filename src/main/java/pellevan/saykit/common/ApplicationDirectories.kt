/*
 * Gives SayKit the app's private files directory, read from the Context on every access.
 */
package pellevan.saykit.common

import android.content.Context
import java.io.File

interface ApplicationDirectories {
    /** The app's private files directory. */
    val filesInternal: File

    /**
     * A Context is the only need; the implementation reaches it through interface delegation.
     */
    interface Dependencies {
        val context: Context
    }
}

internal class ApplicationDirectoriesImpl(
    dependencies: ApplicationDirectories.Dependencies,
) : ApplicationDirectories, ApplicationDirectories.Dependencies by dependencies {
    override val filesInternal: File get() = context.filesDir
}
