/*
 * File helpers that return an empty list wherever listFiles returns null, for example when the
 * file is not a directory.
 */
package pellevan.saykit.util

import java.io.File
import java.io.FilenameFilter

internal fun File.files() = listFiles()?.toList() ?: emptyList()

internal fun File.files(filenameFilter: FilenameFilter) = listFiles(filenameFilter)?.toList() ?: emptyList()

internal val File.exists: Boolean get() = exists()
