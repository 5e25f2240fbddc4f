package pellevan.saypromo.ad

import android.content.Context
import kotlinx.coroutines.CoroutineScope
import okhttp3.OkHttpClient
import pellevan.shared.common.DateTimeFormatter
import pellevan.shared.common.IdGenerator
import pellevan.shared.platform.CurrentDuration

// The views of SayPromoComponent that its services are built on: each names what one service
// reads from the component.

/** What a LoadController and the screens that follow its ad read. */
internal interface Services {
    val self: Services
    val dateTimeFormatter: DateTimeFormatter
    val currentDuration: CurrentDuration
    val debugReporter: DebugReporter
    val showQueue: ShowQueue
    val adConfig: AdConfig
    val adLoader: AdLoader
    val resourceDownloader: ResourceDownloader
    val fileCache: Storage
    val urlQueue: UrlQueue
}

/** SayPromoImpl's. */
internal interface Dependencies {
    val self: Services
    val adRequestBuilder: AdRequestBuilder
    val idGenerator: IdGenerator
    val scope: CoroutineScope
    val adConfig: AdConfig
}

internal interface ContextProvider {
    val context: Context
}

/** UrlFetcher's. */
internal interface UrlFetcherDependencies {
    val httpService: HttpService
}

/** UrlQueue's. */
internal interface UrlQueueDependencies {
    val httpService: HttpService
}

/** AdHttpClient's. */
internal interface HttpDependencies {
    val okHttpClient: OkHttpClient
}

/** ResourceDownloader's, and through it ResourceUnpacker's. */
internal interface CacheDependencies {
    val urlSource: UrlFetcher
    val zipWriter: ZipWriter
    val cacheStorage: CacheStorage
}

/** The web player's. */
internal interface ViewDependencies {
    val deviceInfo: DeviceInfo
    val audioVolumeProvider: AudioVolumeProvider
}

/** What opens an ad's links. */
internal interface LinkDependencies {
    val actionFactory: ActionFactory
}

/** What debug events and bid requests read the app and device through. */
internal interface RequestDependencies {
    val requestContext: RequestContext
}
