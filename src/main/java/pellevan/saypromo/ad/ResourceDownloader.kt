/*
 * Downloads a creative's resources and prepares its template in a temporary directory keyed by the
 * creative id, then moves that directory into the cache directory for the same id. download runs
 * the steps in order: it clears the staging area, calls downloadResource and then prepareTemplate,
 * and replaces the cached copy. Both steps run inside a free-space check against the cache root.
 * Each stage reports started, finished or failed events, with elapsed milliseconds measured from
 * component.currentDuration through timeDiffer. On failure the staging directory is removed, and
 * the destination is removed too if replacement had begun.
 */
package pellevan.saypromo.ad

import java.io.File
import kotlinx.coroutines.coroutineScope
import pellevan.saypromo.SayPromoComponent

internal class ResourceDownloader(
    private val component: SayPromoComponent
) : CacheDependencies by component {

    suspend fun download(
        request: AdRequest,
        cacheMetadata: CacheMetadata,
        templateData: TemplateData,
        replace: Boolean
    ) {
        // The creative id keys both the temporary and the destination directory, so requests for
        // the same creative share them.
        val requestId = cacheMetadata.creativeId
        val tempDir = component.fileCache.getTempFile(requestId)
        val indexFile = File(tempDir, "index.html")
        val resourcesPath = File(tempDir, "resources")

        // Clearing first drops leftovers from an earlier attempt, so only this run's files are
        // moved.
        tempDir.deleteRecursively()
        tempDir.mkdirs()
        resourcesPath.mkdirs()

        val destPath = component.fileCache.getDirFile(requestId)

        // The free-space checks get the cache root rather than the temporary directory.
        val rootDir = (component.fileCache as FileCache).rootDir
        val startTimeMark = component.currentDuration.value
        logEvent(request, "download_started")
        // Set once the cached copy is about to be replaced; a failure before that keeps it.
        var replacing = false
        try {
            // The resources are fetched before the template is prepared, and a failure in either
            // skips the move into the cache.
            coroutineScope {
                downloadResource(request, rootDir, cacheMetadata, resourcesPath)
                prepareTemplate(request, rootDir, templateData, indexFile, replace)
            }
            replacing = true
            // The old copy is removed first so that the rename or copy finds nothing already in
            // its place.
            destPath.deleteRecursively()
            // Fall back to copying when the temp directory cannot be renamed in place
            if (!tempDir.renameTo(destPath)) {
                // Passing true lets the copy overwrite any file already at the destination.
                tempDir.copyRecursively(destPath, true)
                tempDir.deleteRecursively()
            }
            logEvent(request, "download_finished", null, component.timeDiffer.getDiff(startTimeMark).inWholeMilliseconds)
        } catch (e: Throwable) {
            val durationMs = component.timeDiffer.getDiff(startTimeMark).inWholeMilliseconds
            component.debugReporter.sendDebugEvent(request, "download_failed", e.message, durationMs)
            // The staged files are removed on every failure, so a partial download is never left
            // behind.
            tempDir.deleteRecursively()
            if (replacing) destPath.deleteRecursively()
            // Any failure, cancellation included, ends up in throwIfNoSpace after cleanup.
            e.throwIfNoSpace()
        }
    }

    /**
     * Logs its own outcome and rethrows, so download's catch still sees the failure and skips the
     * move.
     */
    private suspend fun downloadResource(
        request: AdRequest,
        directory: File,
        resource: CacheMetadata,
        destination: File
    ) {
        val startTimeMark = component.currentDuration.value
        logEvent(request, "download_resource_started", resource.url.toString())
        try {
            // The loader unzips the resources into their folder, given the cache root and the
            // expected resource size.
            component.freeSpaceCheck.runIfFree(directory.path, resource.requiredSpaceBytes) {
                ResourceUnpacker(this, resource, destination).extractZipToDir()
            }
            val durationMs = component.timeDiffer.getDiff(startTimeMark).inWholeMilliseconds
            component.debugReporter.sendDebugEvent(request, "download_resource_finished", resource.url.toString(), durationMs)
        } catch (e: Throwable) {
            val durationMs = component.timeDiffer.getDiff(startTimeMark).inWholeMilliseconds
            component.debugReporter.sendDebugEvent(request, "download_resource_failed", e.message, durationMs)
            throw e
        }
    }

    /**
     * Forwards replace unchanged to ensureTemplateCached, which receives index.html inside the
     * temporary directory as its target.
     */
    private suspend fun prepareTemplate(
        request: AdRequest,
        file: File,
        templateData: TemplateData,
        destinationFile: File,
        replace: Boolean
    ) {
        val startTimeMark = component.currentDuration.value
        logEvent(request, "prepare_template_started", templateData.templateId)
        try {
            component.freeSpaceCheck.runIfFree(file.path, templateData.size) {
                component.cacheStorage.ensureTemplateCached(request, templateData, destinationFile, replace)
            }
            val durationMs = component.timeDiffer.getDiff(startTimeMark).inWholeMilliseconds
            component.debugReporter.sendDebugEvent(request, "prepare_template_finished", templateData.templateId, durationMs)
        } catch (e: Throwable) {
            val durationMs = component.timeDiffer.getDiff(startTimeMark).inWholeMilliseconds
            component.debugReporter.sendDebugEvent(request, "prepare_template_failed", e.message, durationMs)
            throw e
        }
    }

    private fun logEvent(request: AdRequest, reason: String, message: String? = null, elapsedMs: Long? = null) {
        component.debugReporter.sendDebugEvent(request, reason, message, elapsedMs)
    }
}
