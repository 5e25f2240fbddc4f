/*
 * Wires the ad SDK's object graph. SayPromoComponent implements every dependency interface its
 * collaborators ask for, and each collaborator is created lazily on first access with the
 * component itself passed in, so services reach each other through it rather than through long
 * constructor argument lists. The host-facing SayPromo.Dependencies members are forwarded to the
 * instance given at construction. The HTTP stack is the longest chain: reading okHttpClient builds
 * the Cronet interceptor, which needs a Cronet engine, which needs a provider obtained through
 * CronetProviders from the context; a missing link anywhere yields a plain OkHttp client. The
 * public SayPromo object is built on first read of sayPromo.
 */
package pellevan.saypromo

import com.google.net.cronet.okhttptransport.CronetInterceptor
import kotlin.time.DurationUnit
import kotlin.time.toDuration
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import org.chromium.net.CronetEngine
import org.chromium.net.CronetProvider
import pellevan.saypromo.ad.ActionFactory
import pellevan.saypromo.ad.AdConfig
import pellevan.saypromo.ad.AdDataLoader
import pellevan.saypromo.ad.AdHttpClient
import pellevan.saypromo.ad.AdLoader
import pellevan.saypromo.ad.AdRequestBuilder
import pellevan.saypromo.ad.AdSettings
import pellevan.saypromo.ad.AudioVolumeProvider
import pellevan.saypromo.ad.BidRequestService
import pellevan.saypromo.ad.BidResponseParser
import pellevan.saypromo.ad.CacheDependencies
import pellevan.saypromo.ad.CacheStorage
import pellevan.saypromo.ad.ContextProvider
import pellevan.saypromo.ad.CoreProvider
import pellevan.saypromo.ad.CreativeRepository
import pellevan.saypromo.ad.DebugDependencies
import pellevan.saypromo.ad.DebugReporter
import pellevan.saypromo.ad.DebugSwitch
import pellevan.saypromo.ad.DefaultAdSettings
import pellevan.saypromo.ad.DeviceInfo
import pellevan.saypromo.ad.Dependencies
import pellevan.saypromo.ad.FileCache
import pellevan.saypromo.ad.FileCacheProvider
import pellevan.saypromo.ad.FreeSpaceCheck
import pellevan.saypromo.ad.HttpDependencies
import pellevan.saypromo.ad.HttpService
import pellevan.saypromo.ad.JsonMapParser
import pellevan.saypromo.ad.JsonProvider
import pellevan.saypromo.ad.LinkActionFactory
import pellevan.saypromo.ad.LinkDependencies
import pellevan.saypromo.ad.LoadDependencies
import pellevan.saypromo.ad.Marker
import pellevan.saypromo.ad.ProtocolInfo
import pellevan.saypromo.ad.RequestContext
import pellevan.saypromo.ad.RequestDependencies
import pellevan.saypromo.ad.ResourceDownloader
import pellevan.saypromo.ad.SayPromoImpl
import pellevan.saypromo.ad.SdkComponents
import pellevan.saypromo.ad.SdkInfo
import pellevan.saypromo.ad.Services
import pellevan.saypromo.ad.SettingsProvider
import pellevan.saypromo.ad.ShowQueue
import pellevan.saypromo.ad.Storage
import pellevan.saypromo.ad.TemplateCache
import pellevan.saypromo.ad.AppComponents
import pellevan.saypromo.ad.UrlFetcher
import pellevan.saypromo.ad.UrlFetcherDependencies
import pellevan.saypromo.ad.UrlQueue
import pellevan.saypromo.ad.UrlQueueDependencies
import pellevan.saypromo.ad.ViewDependencies
import pellevan.saypromo.ad.ZipWriter
import pellevan.shared.common.AppInfo
import pellevan.shared.common.CurrentDateTime
import pellevan.shared.common.TimeDiffer
import pellevan.shared.manager.AdvertisingIdManager
import pellevan.shared.manager.Base64Manager
import pellevan.shared.manager.DeviceIdManager
import pellevan.shared.manager.JsonManager
import pellevan.shared.ok_http.CronetProviders
import pellevan.shared.platform.AdvertisingClient
import pellevan.shared.platform.SettingsProperty
import pellevan.shared.platform.SystemInfo
import pellevan.shared.util.DefaultCoroutineScope
import pellevan.shared.util.timeouts

/**
 * Every lazy below uses Kotlin's default synchronized mode, so each service is created at most
 * once per component even when threads race on first access; a factory that read its own property
 * back through the component while constructing would re-enter its initializer.
 */
internal class SayPromoComponent(
    val dependencies: SayPromo.Dependencies,
) : Services,
    CoreProvider,
    FileCacheProvider,
    LoadDependencies,
    Dependencies,
    AdvertisingClient.Dependencies,
    AdvertisingIdManager.Dependencies,
    AppInfo.Dependencies,
    CurrentDateTime.Dependencies,
    DeviceIdManager.Dependencies,
    UrlFetcherDependencies,
    ContextProvider,
    ViewDependencies,
    UrlQueueDependencies,
    DebugDependencies,
    SettingsProvider,
    CacheDependencies,
    JsonProvider,
    LinkDependencies,
    SayPromo.Dependencies by dependencies,
    HttpDependencies,
    SettingsProperty.Dependencies,
    JsonManager.Dependencies,
    SystemInfo.Dependencies,
    SdkComponents,
    TimeDiffer.Dependencies,
    AppComponents,
    RequestDependencies
{
    // Returns the component typed as Services, so code holding it through any other interface here
    // can still reach the Services view.
    override val self: Services get() = this

    override val urlSource: UrlFetcher by lazy { createUrlFetcher(this) }

    override val bidRequestService: BidRequestService by lazy { createBidRequestService(this) }

    override val sdkInfo: SdkInfo by lazy { createSdkInfo() }

    override val protocolInfo: ProtocolInfo by lazy { createProtocolInfo() }

    override val httpService: HttpService by lazy { createHttpSource(this) }

    override val debugReporter: DebugReporter by lazy { createDebugReporter(this) }

    // Built on first read; that read also triggers the whole Cronet chain below, so the first
    // access pays for provider lookup and engine creation.
    override val okHttpClient: OkHttpClient by lazy { buildOkHttpClient(this) }

    override val deviceInfo: DeviceInfo by lazy { createDeviceInfo(this) }

    override val zipWriter: ZipWriter by lazy { createZipWriter() }

    // Typed as Marker although BidResponseParser builds it, so consumers see only the Marker
    // contract.
    override val bidResponseParser: Marker by lazy { createBidResponseParser(this) }

    override val adRequestBuilder: AdRequestBuilder by lazy { createAdRequestBuilder(this) }

    // One scope shared by every collaborator that reads it, created once like the other lazies.
    override val scope: CoroutineScope by lazy { createCoroutineScope() }

    override val base64Manager: Base64Manager by lazy { createBase64Manager() }

    override val creativeRepository: CreativeRepository by lazy { createCreativeRepository(this) }

    override val adConfig: AdConfig by lazy { createAdConfig(this) }

    // cacheStorage is backed by TemplateCache, while fileCache below is a separate FileCache
    // exposed as Storage.
    override val cacheStorage: CacheStorage by lazy { createTemplateCache(this) }

    override val adLoader: AdLoader by lazy { createAdDataLoader(this) }

    override val settings: AdSettings by lazy { createAdSettings(this) }

    override val fileCache: Storage by lazy { createFileCache(this) }

    override val debugSwitch: DebugSwitch by lazy { createDebugSwitch() }

    override val urlQueue: UrlQueue by lazy { createUrlQueue(this) }

    override val showQueue: ShowQueue by lazy { createShowQueue(this) }

    override val resourceDownloader: ResourceDownloader by lazy { createResourceDownloader(this) }

    override val requestContext: RequestContext by lazy { createRequestContext(this) }

    override val audioVolumeProvider: AudioVolumeProvider by lazy { createAudioVolumeProvider(this) }

    override val actionFactory: ActionFactory by lazy { createActionFactory() }

    // This property and jsonMap have no override, so they belong to no implemented interface and
    // only holders of the concrete component type can read them.
    val freeSpaceCheck: FreeSpaceCheck by lazy { FreeSpaceCheck() }

    val jsonMap: JsonMapParser by lazy { createJsonMapParser() }
    // The four private Cronet lazies form a chain resolved from the interceptor down: interceptor
    // needs engine, engine needs provider, provider comes from cronetProviders; a null at any step
    // propagates upward.
    private val cronetEngine: CronetEngine? by lazy { buildCronetEngine(this) }
    private val cronetProvider: CronetProvider? by lazy { buildCronetProvider(this) }
    private val cronetProviders: CronetProviders by lazy { buildCronetProviders(this) }
    private val cronetInterceptor: Interceptor? by lazy { buildInterceptor(this) }
    // The public API object handed out by the SayPromo entry functions; SayPromoImpl receives the
    // full component.
    val sayPromo: SayPromo by lazy { buildSayPromo(this) }

    // Factory functions for the lazies above; many hand the component itself to the constructor,
    // so the built object resolves its own dependencies from it.
    companion object {
        private fun createBidRequestService(component: SayPromoComponent): BidRequestService =
            BidRequestService(component)

        private fun createCreativeRepository(component: SayPromoComponent): CreativeRepository =
            CreativeRepository(component)

        private fun createAdDataLoader(component: SayPromoComponent): AdLoader =
            AdDataLoader(component)

        private fun createShowQueue(component: SayPromoComponent): ShowQueue =
            ShowQueue()

        private fun createProtocolInfo(): ProtocolInfo =
            ProtocolInfo()

        private fun createBase64Manager(): Base64Manager =
            Base64Manager()

        private fun createAdSettings(component: SayPromoComponent): AdSettings =
            DefaultAdSettings(component)

        /**
         * Hands AdConfig Dispatchers.IO, the kotlinx pool intended for blocking work such as file
         * and network calls.
         */
        private fun createAdConfig(component: SayPromoComponent): AdConfig {
            val ioDispatcher = Dispatchers.IO
            return AdConfig(ioDispatcher = ioDispatcher)
        }

        private fun createCoroutineScope(): CoroutineScope =
            DefaultCoroutineScope()

        private fun createResourceDownloader(component: SayPromoComponent): ResourceDownloader =
            ResourceDownloader(component)

        private fun createDebugSwitch(): DebugSwitch =
            DebugSwitch()

        private fun createDeviceInfo(component: SayPromoComponent): DeviceInfo =
            DeviceInfo(component)

        private fun createUrlFetcher(component: SayPromoComponent): UrlFetcher =
            UrlFetcher(component)

        private fun createAudioVolumeProvider(component: SayPromoComponent): AudioVolumeProvider =
            AudioVolumeProvider(component)

        private fun createUrlQueue(component: SayPromoComponent): UrlQueue =
            UrlQueue(component)

        private fun createDebugReporter(component: SayPromoComponent): DebugReporter =
            DebugReporter(component)

        private fun createFileCache(component: SayPromoComponent): Storage =
            FileCache(component)

        private fun createActionFactory(): ActionFactory =
            LinkActionFactory()

        private fun createBidResponseParser(component: SayPromoComponent): Marker =
            BidResponseParser(component)

        private fun createJsonMapParser(): JsonMapParser =
            JsonMapParser()

        private fun createHttpSource(component: SayPromoComponent): HttpService =
            AdHttpClient(component)

        /**
         * Builds the client with a 40-second value passed to the shared timeouts helper and with
         * OkHttp's retry on connection failure turned off, so a failed connection surfaces as an
         * error instead of being retried on another route.
         */
        private fun buildOkHttpClient(component: SayPromoComponent): OkHttpClient =
            OkHttpClient
                .Builder()
                .timeouts(40.toDuration(DurationUnit.SECONDS))
                .retryOnConnectionFailure(retryOnConnectionFailure = false)
                .run { component.cronetInterceptor?.let { addInterceptor(it) } ?: this }
                .build()

        private fun createSdkInfo(): SdkInfo =
            SdkInfo()

        private fun createTemplateCache(component: SayPromoComponent): CacheStorage =
            TemplateCache(component)

        private fun createAdRequestBuilder(component: SayPromoComponent): AdRequestBuilder =
            AdRequestBuilder(component)

        private fun createRequestContext(component: SayPromoComponent): RequestContext =
            RequestContext(component)

        private fun createZipWriter(): ZipWriter =
            ZipWriter()

        /**
         * Returns null when no Cronet provider is available or when building the engine throws,
         * since runCatching turns any build failure into null.
         */
        private fun buildCronetEngine(component: SayPromoComponent): CronetEngine? {
            val cronetProvider = component.cronetProvider ?: return null
            return cronetProvider
                .createBuilder()
                .addQuicHint("api.service.example", 443, 443)
                .addQuicHint("cdn.service.example", 443, 443)
                .addQuicHint("edge.service.example", 443, 443)
                .enableHttpCache(CronetEngine.Builder.HTTP_CACHE_DISABLED, 0L)
                .enableQuic(true)
                .runCatching { build() }.getOrNull()
        }

        /**
         * Null when the engine could not be built, which leaves okHttpClient without an
         * interceptor.
         */
        private fun buildInterceptor(component: SayPromoComponent): Interceptor? {
            val cronetEngine = component.cronetEngine ?: return null
            return CronetInterceptor
                .newBuilder(cronetEngine)
                .build()
        }

        /**
         * The property is nullable, so a null from get ends the Cronet chain and the client falls
         * back to plain OkHttp.
         */
        private fun buildCronetProvider(component: SayPromoComponent): CronetProvider? =
            component.cronetProviders.get()

        private fun buildCronetProviders(component: SayPromoComponent): CronetProviders =
            CronetProviders(component.context)

        private fun buildSayPromo(component: SayPromoComponent): SayPromo =
            SayPromoImpl(component)
    }
}
