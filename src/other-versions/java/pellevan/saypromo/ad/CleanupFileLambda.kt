/*
 * Captures the arguments for one template-cache call so it can be passed around and run later as a
 * plain suspend function; each invocation repeats that same ensureTemplateCached call.
 */
package pellevan.saypromo.ad

import java.io.File

internal class CleanupFileLambda(
    private val creativeRepositoryData: CreativeRepositoryData,
    private val bidRequest: AdRequest,
    private val bidResponseData: TemplateData,
    private val file: File,
    private val autoRemove: Boolean,
) : suspend () -> Unit {
    override suspend fun invoke() {
        creativeRepositoryData.templateCache.ensureTemplateCached(
            bidRequest = bidRequest,
            target = bidResponseData,
            file = file,
            autoRemove = autoRemove,
        )
    }
}
