package pellevan.saykit.common

import java.io.File

/**
 * SayKit's own directory, made if missing.
 */
internal interface StorageFile {
    val value: File

    interface Dependencies {
        val applicationDirectories: ApplicationDirectories
    }
}
