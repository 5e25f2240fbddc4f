package pellevan.saypromo.ad

import android.util.DisplayMetrics
import java.io.File
import kotlin.time.Duration
import okhttp3.HttpUrl

/**
 * One load of an ad: when it started, its id (also the name of its cache folder), its placement
 * (source) and the bid the game gave, if any.
 */
internal class AdRequest(
    val startTimestamp: Duration,
    val id: String,
    val source: String,
    val bid: String? = null,
)

/** What the bid token carries, written by BidResponseParser.buildBidRequestJson. */
internal class RequestParams(
    val version: Int,
    val sdkVersion: Int,
    val width: Int,
    val height: Int,
    val bundle: String,
    val appName: String,
    val appVersion: String,
    val idfa: String,
    val idfv: String,
    val locale: String,
    val theme: String,
    val clientTime: String,
    val os: String,
    val deviceName: String,
    val deviceOs: String,
)

internal class ScreenSize(metrics: DisplayMetrics) {
    val width: Int = metrics.widthPixels
    val height: Int = metrics.heightPixels
}

/** A bid as the ad server wrote it. */
internal class AdResponse(
    val requestId: String?,
    val creativeId: String?,
    val debug: Boolean,
    val trackLoadUrl: String,
    val trackImpressionUrl: String,
    val trackClickUrl: String,
    val trackCloseUrl: String,
    val trackErrorUrl: String,
    val trackEventUrl: String,
    val templateId: String,
    val templateUrl: String,
    val templateSize: Long,
    val templateSettings: String?,
    val creativeSettings: String?,
    val creative: ResourceDto,
    val cacheClean: Boolean,
)

/** A bid ready to load: its URLs parsed and the place of its files in the cache. */
internal class PreparedAdResponse(
    val requestId: String?,
    val creativeId: String?,
    val creative: CacheMetadata,
    val creativeSettings: String?,
    val template: TemplateData,
    val templateSettings: String?,
    val cacheClean: Boolean,
    val trackLoadUrl: HttpUrl,
    val trackImpressionUrl: HttpUrl,
    val trackClickUrl: HttpUrl,
    val trackCloseUrl: HttpUrl,
    val trackErrorUrl: HttpUrl,
    val trackEventUrl: HttpUrl,
)

/** The creative's resources: the index file of its cache folder, their size and where to get them. */
internal class CacheMetadata(
    val file: File,
    val requiredSpaceBytes: Long,
    val creativeId: String,
    val url: HttpUrl,
)
