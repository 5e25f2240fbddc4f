/*
 * Makes sure a gzip-compressed template is present at a local file, either by copying it from the
 * file cache or by downloading it. ensureTemplateCached picks the path: a reset clears all cached
 * templates and downloads straight to the target file, while a miss downloads into the cache and
 * then copies it out. downloadTemplate fetches the URL, decompresses the whole body in memory and
 * writes it to disk. Cache, network and debug reporting come from the delegated SdkComponents.
 * Each stage sends start, finish or failure debug events with elapsed milliseconds.
 */
package pellevan.saypromo.ad

import java.io.File
import java.io.FileOutputStream
import okio.GzipSource
import okio.buffer
import okio.source
import pellevan.saypromo.SayPromoComponent
import pellevan.shared.util.checkIsActive

internal class TemplateCache(
    delegate: SayPromoComponent,
) :
    SdkComponents by delegate,
    CacheStorage {

    /**
     * Thin wrapper that lets the calls below omit optional description and duration arguments.
     */
    private fun sendDebugEvent(
        request: AdRequest,
        message: String,
        description: String? = null,
        durationInMs: Long? = null,
    ) = debugReporter.sendDebugEvent(request, message, description, durationInMs)

    override suspend fun ensureTemplateCached(
        request: AdRequest,
        templateData: TemplateData,
        localFile: File,
        resetCache: Boolean,
    ) {
        checkIsActive()

        val templateId = templateData.templateId

        when {
            // This branch writes only to localFile, so after a reset nothing is put back into the
            // cache and no touch or trim happens.
            resetCache -> {
                sendDebugEvent(request, "clear_templates_cache")
                fileCache.clearTemplates()
                downloadTemplate(request, templateData, localFile)
            }
            else -> {
                val cachedFile = fileCache.getFileIndex(templateId)
                // A zero-length cached file counts as a miss, so a truncated earlier write gets
                // downloaded again rather than copied.
                if (!cachedFile.exists() || cachedFile.length() <= 0) {
                    sendDebugEvent(request, "cached_template_missed", templateId)
                    // start from an empty template directory before downloading
                    val templateDir = fileCache.getFile(templateId)
                    templateDir.deleteRecursively()
                    templateDir.mkdirs()
                    // The download lands in the cache first and is copied to localFile afterwards,
                    // so later requests can hit the cache.
                    downloadTemplate(request, templateData, cachedFile)
                    fileCache.touchFile(templateId)
                    // Trimming runs after touchFile, so the template just stored has the newest
                    // access mark when trimming starts; the meaning of 5 is defined by fileCache.
                    fileCache.trimDirectories(5)
                    localFile.parentFile?.mkdirs()
                    cachedFile.copyTo(localFile, overwrite = true)
                } else {
                    // Timestamp taken before the copy so both the finished and failed events
                    // report how long the copy ran.
                    val startTime = currentDuration.value
                    sendDebugEvent(request, "cached_template_copy_started", templateId)
                    try {
                        fileCache.touchFile(templateId)
                        localFile.parentFile?.mkdirs()
                        cachedFile.copyTo(localFile, overwrite = true)
                        sendDebugEvent(
                            request,
                            "cached_template_copy_finished",
                            templateId,
                            timeDiffer.getDiff(startTime).inWholeMilliseconds
                        )
                    } catch (e: Throwable) {
                        sendDebugEvent(
                            request,
                            "cached_template_copy_failed",
                            templateId,
                            timeDiffer.getDiff(startTime).inWholeMilliseconds
                        )
                        // The original exception is rethrown after reporting, so callers still see
                        // the copy failure.
                        throw e
                    }
                }
            }
        }
    }

    suspend fun downloadTemplate(
        request: AdRequest,
        templateData: TemplateData,
        localFile: File,
    ) {
        val startTime = currentDuration.value
        sendDebugEvent(request, "download_template_started", templateData.templateUrl.toString())
        // let only binds the URL so the failure message can include it.
        val response = templateData.templateUrl.let { url ->
            try {
                urlSource.fetch(url).also {
                    sendDebugEvent(
                        request,
                        "download_template_finished",
                        url.toString(),
                        timeDiffer.getDiff(startTime).inWholeMilliseconds
                    )
                }
            } catch (e: Throwable) {
                // The description combines the URL and the exception message.
                sendDebugEvent(
                    request,
                    "download_template_failed",
                    "$url failure: ${e.message}",
                    timeDiffer.getDiff(startTime).inWholeMilliseconds
                )
                throw e
            }
        }

        val ungzipStartTime = currentDuration.value
        sendDebugEvent(request, "ungzip_started")

        // The whole decompressed template is held in memory before it is written; a body that is
        // not valid gzip throws here and is reported as ungzip_failed.
        try {
            // decompress the gzip-compressed template
            val data: ByteArray = GzipSource(response.inputStream().source())
                .buffer()
                .use { it.readByteArray() }

            // Missing parent folders are created, because FileOutputStream cannot create them and
            // would throw.
            localFile.parentFile?.mkdirs()
            // Opening the stream truncates any existing file, so old contents are replaced.
            FileOutputStream(localFile).use { it.write(data) }

            sendDebugEvent(
                request,
                "ungzip_finished",
                durationInMs = timeDiffer.getDiff(ungzipStartTime).inWholeMilliseconds
            )
        } catch (e: Throwable) {
            sendDebugEvent(
                request,
                "ungzip_failed",
                e.message,
                timeDiffer.getDiff(ungzipStartTime).inWholeMilliseconds
            )
            throw e
        }
    }

}
