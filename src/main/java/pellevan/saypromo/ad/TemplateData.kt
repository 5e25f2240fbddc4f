/*
 * Holds a template's identifier, download URL and size.
 */
package pellevan.saypromo.ad

import okhttp3.HttpUrl

internal data class TemplateData(
    val templateId: String,
    val templateUrl: HttpUrl,
    val size: Long,
)
