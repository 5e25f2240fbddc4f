/*
 * Fetches a zip archive from a resource's URL and writes its entries into a directory, keeping
 * only paths under the resources folder with that prefix removed.
 */
package pellevan.saypromo.ad

import java.io.File

/**
 * Returns the path without its leading "resources" folder, or null when it lacks that prefix; with
 * "/" as separator, "resources/img/a.png" becomes "img/a.png".
 */
private fun String.stripResourcesPrefix(): String? {
    val prefix = "resources${File.separator}"
    return if (this.startsWith(prefix)) this.removePrefix(prefix) else null
}

internal class ResourceUnpacker(
    private val owner: ResourceDownloader,
    private val resource: CacheMetadata,
    private val directory: File,
) {
    suspend fun extractZipToDir() {
        // The fetched result is closed by use once the zip writer returns or throws.
        owner.urlSource.fetch(resource.url).use { zipBytes ->
            owner.zipWriter.write(
                zipBytes,
                directory,
                String::stripResourcesPrefix
            )
        }
    }
}
