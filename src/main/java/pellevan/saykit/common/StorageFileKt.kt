/*
 * Points value at a SayKit directory inside the app's internal files directory, and creates it and
 * any missing parents on construction.
 */
package pellevan.saykit.common

import java.io.File

internal fun StorageFile(dependencies: StorageFile.Dependencies): StorageFile = StorageFileImpl(dependencies)

private class StorageFileImpl(
    dependencies: StorageFile.Dependencies,
) : StorageFile, StorageFile.Dependencies by dependencies {

    override val value: File = File(applicationDirectories.filesInternal, "SayKit")

    init {
        value.mkdirs()
    }

}
