/*
 * Starts a template prefetch and a resource download for one ad request as two separate coroutines
 * in the caller's scope. Both use the same request and directory.
 */
package pellevan.saypromo.ad

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import java.io.File

class PrefetchLauncher(
    private val downloader: ResourceDownloader,
    private val request: AdRequest,
    private val dir: File,
    private val template: TemplateData,
    private val templateFile: File,
    private val forceDownload: Boolean,
    private val metadata: CacheMetadata,
    private val resourceFile: File,
) {

    /**
     * Only the resource download's Job is returned, so joining it does not wait for the template
     * prefetch. Cancelling the scope stops both.
     */
    operator fun invoke(scope: CoroutineScope): Job {
        scope.launch {
            downloader.prefetchTemplate(
                request = request,
                dir = dir,
                data = template,
                file = templateFile,
                force = forceDownload,
            )
        }
        return scope.launch {
            downloader.downloadResource(
                request = request,
                dir = dir,
                metadata = metadata,
                file = resourceFile,
            )
        }
    }

}
