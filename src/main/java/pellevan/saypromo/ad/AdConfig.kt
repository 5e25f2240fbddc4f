package pellevan.saypromo.ad

import kotlin.time.Duration
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.CoroutineDispatcher
import okhttp3.HttpUrl
import okio.BufferedSource
import pellevan.saypromo.SayPromo

/**
 * How long a load may take before it ends in a Timeout error: as long as one of its HTTP calls may
 * take (SayPromoComponent's OkHttp timeouts).
 */
internal object DelayConfig {
    val timeout: Duration = 40.seconds
}

/** The dispatcher that SayPromo's network and file work runs on. */
internal class AdConfig(val ioDispatcher: CoroutineDispatcher)

/** The SDK version that requests and debug events carry. */
internal class SdkInfo {
    val sdkVersion: Int get() = SayPromo.Version.code
}

/** The version of the ad server's protocol that requests and debug events carry. */
internal class ProtocolInfo {
    val version: Int get() = 30
}

/** The app and device as bid requests and debug events read them. */
internal class RequestContext(val components: AppComponents)

internal interface AdLoader {
    suspend fun loadAd(adRequest: AdRequest, placement: String): PreparedAdResponse
}

/** A GET whose 2xx body the caller reads and closes. */
internal interface HttpService {
    suspend fun fetch(url: HttpUrl): BufferedSource
}

/** Fetches URLs through the component's HttpService. */
internal class UrlFetcher(dependencies: UrlFetcherDependencies) : UrlFetcherDependencies by dependencies {
    suspend fun fetch(url: HttpUrl): BufferedSource = httpService.fetch(url)

    suspend fun get(url: HttpUrl): String = fetch(url).use { it.readUtf8() }
}
