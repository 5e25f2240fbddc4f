/*
 * Converts a parsed AdResponse into a PreparedAdResponse by turning every URL string into an
 * OkHttp HttpUrl. It also pairs the creative with cache metadata keyed by the caller's requestId.
 * An invalid URL makes toHttpUrl throw IllegalArgumentException, which propagates out of
 * createCreative.
 */
package pellevan.saypromo.ad

import okhttp3.HttpUrl.Companion.toHttpUrl
import pellevan.saypromo.SayPromoComponent

internal class CreativeRepository(
    component: SayPromoComponent
) : FileCacheProvider by component {

    suspend fun createCreative(
        bidResponse: AdResponse,
        requestId: String
    ): PreparedAdResponse {
        // The creative is keyed by the requestId argument, while the response's own requestId,
        // which may be null, is copied unchanged below.
        val resultCreative = bidResponse.creative.toCacheMetadata(requestId)

        return PreparedAdResponse(
            requestId = bidResponse.requestId,
            creativeId = bidResponse.creativeId,
            creative = resultCreative,
            creativeSettings = bidResponse.creativeSettings,
            template = TemplateData(
                templateId = bidResponse.templateId,
                templateUrl = bidResponse.templateUrl.toHttpUrl(),
                size = bidResponse.templateSize
            ),
            templateSettings = bidResponse.templateSettings,
            cacheClean = bidResponse.cacheClean,
            trackLoadUrl = bidResponse.trackLoadUrl.toHttpUrl(),
            trackImpressionUrl = bidResponse.trackImpressionUrl.toHttpUrl(),
            trackClickUrl = bidResponse.trackClickUrl.toHttpUrl(),
            trackCloseUrl = bidResponse.trackCloseUrl.toHttpUrl(),
            trackErrorUrl = bidResponse.trackErrorUrl.toHttpUrl(),
            trackEventUrl = bidResponse.trackEventUrl.toHttpUrl()
        )
    }

    /**
     * Only builds metadata, and nothing is fetched in this function itself. requestId
     * serves both as the index key and as creativeId.
     */
    suspend fun ResourceDto.toCacheMetadata(
        requestId: String
    ): CacheMetadata {
        val metaDataFile = fileCache.getTemplateIndex(requestId)
        // The initializer reads the receiver's url property; the local of the same name only
        // shadows it from here on.
        val url = url.toHttpUrl()
        return CacheMetadata(
            file = metaDataFile,
            requiredSpaceBytes = size,
            creativeId = requestId,
            url = url
        )
    }

}
