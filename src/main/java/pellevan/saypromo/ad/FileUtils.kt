/*
 * Deletes, recursively, the direct entries of a folder whose names match. It does nothing when
 * listFiles gives null.
 */
package pellevan.saypromo.ad

import java.io.File

fun File.deleteFilesMatching(predicate: (String) -> Boolean) {
    listFiles { _, name -> predicate(name) }?.forEach { it.deleteRecursively() }
}
