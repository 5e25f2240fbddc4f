/*
 * Holds the SDK's shared services as lazily built singletons and wires them together. Most public
 * entries are Kotlin Lazy values, so a service is constructed only when something first reads its
 * value and is then reused. Most constructors receive the same Dependencies object, which is built
 * from this locator itself. init must run once with the Application before any entry that needs
 * the Application is read. It stores the Application, forces a few entries to build at once, and
 * launches the rest of start-up on the logic scope. Gson and the three SharedPreferences entries
 * are built by private helpers.
 */
package pellevan.saykit

import android.annotation.SuppressLint
import android.app.Application
import android.content.Context

import com.google.gson.Gson
import com.google.gson.GsonBuilder

import kotlin.coroutines.EmptyCoroutineContext

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

import okhttp3.OkHttpClient

import pellevan.adapters.applovin.SdkVersions
import pellevan.saykit.common.AdvertisingId
import pellevan.saykit.common.AnrTracker
import pellevan.saykit.common.AppInstanceIdTracker
import pellevan.saykit.common.AppKey
import pellevan.saykit.common.AppVersionWithSegment
import pellevan.saykit.common.ApplicationDirectories
import pellevan.saykit.common.Assets
import pellevan.saykit.common.BrotliConverter
import pellevan.saykit.common.ConnectionInfo
import pellevan.saykit.common.CoroutineContexts
import pellevan.saykit.common.CountryCode
import pellevan.saykit.common.CrashHandler
import pellevan.saykit.common.CrashTracker
import pellevan.saykit.common.CurrentSequence
import pellevan.saykit.common.CurrentSession
import pellevan.saykit.common.DeviceId
import pellevan.saykit.common.DeviceInfo
import pellevan.saykit.common.DisabledAdapters
import pellevan.saykit.common.EventsQueue
import pellevan.saykit.common.EventsTracker
import pellevan.saykit.common.ExitReasonTracker
import pellevan.saykit.common.ExperimentDeviceId
import pellevan.saykit.common.FileManager
import pellevan.saykit.common.FirstLaunchTime
import pellevan.saykit.common.FirstStart
import pellevan.saykit.common.GameActivity
import pellevan.saykit.common.GzipConverter
import pellevan.saykit.common.Initializer
import pellevan.saykit.common.InstallerInfoTracker
import pellevan.saykit.common.JsonParser
import pellevan.saykit.common.LastDataStorage
import pellevan.saykit.common.LocalConfig
import pellevan.saykit.common.ManifestParameters
import pellevan.saykit.common.MemoryInfo
import pellevan.saykit.common.MemoryTracker
import pellevan.saykit.common.NetworkClient
import pellevan.saykit.common.NotificationTracker
import pellevan.saykit.common.PlayerId
import pellevan.saykit.common.PowerTracker
import pellevan.saykit.common.PriorityChecker
import pellevan.saykit.common.RandomValue
import pellevan.saykit.common.RemoteConfigsCleaner
import pellevan.saykit.common.SdkInfo
import pellevan.saykit.common.SdkVersionsTracker
import pellevan.saykit.common.SharedPreferencesFactory
import pellevan.saykit.common.SharedPreferencesNames
import pellevan.saykit.common.Storage
import pellevan.saykit.common.StorageFile
import pellevan.saykit.common.ThrowableFormatter
import pellevan.saykit.common.TimeFromAppStart
import pellevan.saykit.feature.ad.amazon.AdAmazonLoader
import pellevan.saykit.feature.ad.amazon.AdAmazonManager
import pellevan.saykit.feature.ad.banner.AdBannerManager
import pellevan.saykit.feature.ad.banner.AdBannerNoFillTracker
import pellevan.saykit.feature.ad.banner.native_.AdBannerNativeLoader
import pellevan.saykit.feature.ad.banner.web.AdBannerWebLoader
import pellevan.saykit.feature.ad.intersitial.AdInterstitialLoader
import pellevan.saykit.feature.ad.intersitial.AdInterstitialLostTracker
import pellevan.saykit.feature.ad.rewarded.AdRewardedLoader
import pellevan.saykit.feature.attribution.AttributionJsonFactory
import pellevan.saykit.feature.attribution.AttributionUrlFactory
import pellevan.saykit.feature.language.LanguageManager
import pellevan.saykit.feature.live_requests.LiveRequestsManager
import pellevan.saykit.feature.live_updates.LiveUpdatesCommandSender
import pellevan.saykit.feature.live_updates.LiveUpdatesHttpUrlFactory
import pellevan.saykit.feature.live_updates.LiveUpdatesInteractor
import pellevan.saykit.feature.live_updates.LiveUpdatesManager
import pellevan.saykit.feature.live_updates.LiveUpdatesRepository
import pellevan.saykit.feature.live_updates.LiveUpdatesTimer
import pellevan.saykit.feature.localization.LocalizationManager
import pellevan.saykit.unity.PlayerPrefs
import pellevan.saykit.feature.playing_time.PlayingTimeManager
import pellevan.saykit.feature.purchase.checker.PurchaseChecker
import pellevan.saykit.feature.rate_app.RateAppManager
import pellevan.saykit.feature.rate_app.RateAppPopup
import pellevan.saykit.feature.remote_config.RemoteConfigJsonFactory
import pellevan.saykit.feature.remote_config.RemoteConfigManager
import pellevan.saykit.feature.remote_config.RemoteConfigUrlFactory
import pellevan.saykit.feature.say_catalogue.SayCatalogue
import pellevan.saykit.feature.say_catalogue.SayCatalogueHttpUrlFactory
import pellevan.saykit.feature.say_catalogue.SayCatalogueManager
import pellevan.saykit.feature.tiktok.TikTokSdk
import pellevan.saykit.manager.CurrentViewManager
import pellevan.saykit.manager.MigrationManager
import pellevan.saykit.platform.AnrHandler
import pellevan.saykit.platform.AppEventsLoggerWrapper
import pellevan.saykit.platform.ApplicationStatus
import pellevan.saykit.platform.EventsSender
import pellevan.saykit.platform.ExitReasonInfo
import pellevan.saykit.platform.FacebookSdkWrapper
import pellevan.saykit.platform.FirebaseAnalyticsWrapper
import pellevan.saykit.platform.FirebaseCrashlyticsWrapper
import pellevan.saykit.platform.FirebaseMessagingWrapper
import pellevan.saykit.platform.GameKiller
import pellevan.saykit.platform.InstallerInfo
import pellevan.saykit.platform.Logger
import pellevan.saykit.platform.PowerHandler
import pellevan.saykit.ui.ExternalBrowser
import pellevan.saykit.util.CurrentActivity
import pellevan.saykit.util.gson.type.IntBoolean
import pellevan.saykit.util.gson.type.SecondsDuration
import pellevan.saykit.util.gson.type_adapter.IntBooleanTypeAdapter
import pellevan.saykit.util.gson.type_adapter.SayKitLanguageTypeAdapter
import pellevan.saykit.util.gson.type_adapter.SecondsDurationTypeAdapter
import pellevan.shared.common.AppInfo
import pellevan.shared.common.CurrentDateTime
import pellevan.shared.common.DateTimeFormatter
import pellevan.shared.common.IdGenerator
import pellevan.shared.common.TimeDiffer
import pellevan.shared.manager.AdvertisingIdManager
import pellevan.shared.manager.DeviceIdManager
import pellevan.shared.manager.JsonManager
import pellevan.shared.platform.AdvertisingClient
import pellevan.shared.platform.CurrentDuration
import pellevan.shared.platform.SettingsProperty
import pellevan.shared.platform.SystemInfo
import pellevan.saypromo.SayPromo

/**
 * As a Kotlin object there is one instance per class loader, created on first access to any
 * member.
 */
internal object ServiceLocator {
    /**
     * Guards init so only the first call does work. It is cleared before the start-up steps run,
     * so if one of them throws, a later call still returns at once without retrying.
     */
    private var isFirstLaunch = true

    /**
     * Built once and shared by the logic, ui and work scopes below, which read their contexts from
     * it.
     */
    val coroutineContexts = lazy { CoroutineContexts() }
    /**
     * With an empty context, CoroutineScope adds a plain Job of its own, and launches here run on
     * Dispatchers.Default. One child failing with an exception cancels that Job, and coroutines
     * launched in the scope afterwards are cancelled immediately.
     */
    val coroutineScopeGlobal = lazy { CoroutineScope(context = EmptyCoroutineContext) }
    /**
     * Each of these three scopes reads coroutineContexts.value on first use, so whichever scope is
     * touched first also creates the shared contexts object.
     */
    val coroutineScopeLogic = lazy { CoroutineScope(context = coroutineContexts.value.logic) }
    val coroutineScopeUi = lazy { CoroutineScope(context = coroutineContexts.value.ui) }
    val coroutineScopeWork = lazy { CoroutineScope(context = coroutineContexts.value.work) }

    /**
     * The single Dependencies instance handed to most constructors below. Because it uses by lazy,
     * reading it yields the object itself rather than a Lazy, and it is built on first read.
     */
    val dependencies by lazy { Dependencies(serviceLocator = this) }

    /**
     * Private, and read only by the three sharedPreferences entries near the end.
     */
    private val sharedPreferencesFactory by lazy { SharedPreferencesFactory(dependencies = dependencies) }

    /**
     * Synchronized on the object so two threads calling together cannot both pass the
     * isFirstLaunch check.
     */
    @Synchronized
    fun init(application: Application) {
        // Later calls return at once, so the Application passed to them is ignored.
        if (!isFirstLaunch) return
        isFirstLaunch = false

        // Must come first: application and context read this lateinit field, and reading it before
        // this line throws UninitializedPropertyAccessException. Kotlin's lazy does not cache a
        // thrown exception, so such an entry can still succeed once init has run.
        savedApplication = application
        // Reading value builds the entry now, on the calling thread, instead of on its first use
        // elsewhere.
        timeFromAppStart.value
        // Also built synchronously here, so it already exists before the start-up coroutine below
        // begins.
        firebaseCrashlyticsWrapper.value
        // Built and initialized on the calling thread before the asynchronous start-up is
        // launched.
        applicationStatus.value.init()
        // The game's activities reach CurrentActivity and GameActivity from here on.
        CurrentActivity.init(application)
        // Runs asynchronously on the logic scope, so init returns before initFromAppStart
        // finishes, and callers cannot assume its work is done.
        coroutineScopeLogic.value.launch { initializer.value.initFromAppStart() }
    }

    /**
     * Holding an Application in a static field is what the lint check flags. An Application lives
     * as long as the process, unlike an Activity.
     */
    @SuppressLint("StaticFieldLeak")
    private lateinit var savedApplication : Application

    /**
     * Captures savedApplication on first read. Since init assigns it only once, the cached value
     * never goes stale.
     */
    val application = lazy { savedApplication }
    val anrHandler = lazy { AnrHandler() }
    val appEventsLoggerWrapper = lazy { AppEventsLoggerWrapper(dependencies = dependencies) }
    val brotliConverter = lazy { BrotliConverter() }
    /**
     * Application extends Context, so this cast cannot fail. Like application, it requires init to
     * have run first.
     */
    val context = lazy { savedApplication as Context }
    val crashHandler = lazy { CrashHandler() }
    val disabledAdapters = lazy { DisabledAdapters() }
    val eventsSender = lazy { EventsSender(dependencies = dependencies) }
    val externalBrowser = lazy { ExternalBrowser(dependencies = dependencies) }
    val facebookSdkWrapper = lazy { FacebookSdkWrapper(dependencies = dependencies) }
    val firebaseAnalyticsWrapper = lazy {
        FirebaseAnalyticsWrapper(
            dependencies = dependencies
        )
    }
    /**
     * One of the entries init forces early, right after timeFromAppStart.
     */
    val firebaseCrashlyticsWrapper = lazy {
        FirebaseCrashlyticsWrapper(
            dependencies = dependencies
        )
    }
    val firebaseMessagingWrapper = lazy { FirebaseMessagingWrapper(dependencies = dependencies) }
    val firstLaunchTime = lazy { FirstLaunchTime() }
    val gameKiller = lazy { GameKiller(dependencies = dependencies) }
    val localConfig = lazy { LocalConfig() }
    val logger = lazy { Logger() }
    val powerHandler = lazy { PowerHandler(dependencies = dependencies) }
    val adBannerNativeLoader = lazy { AdBannerNativeLoader(dependencies = dependencies) }
    val adBannerManager = lazy { AdBannerManager(dependencies = dependencies) }
    val adAmazonManager = lazy { AdAmazonManager(dependencies = dependencies) }
    val adAmazonLoader = lazy { AdAmazonLoader() }
    val adBannerNoFillTracker = lazy { AdBannerNoFillTracker(dependencies = dependencies) }
    val adBannerWebLoader = lazy { AdBannerWebLoader(dependencies = dependencies) }
    val adInterstitialLoader = lazy { AdInterstitialLoader(dependencies = dependencies) }
    val adInterstitialLostTracker = lazy { AdInterstitialLostTracker(dependencies = dependencies) }
    val adRewardedLoader = lazy { AdRewardedLoader(dependencies = dependencies) }
    val advertisingId = lazy { AdvertisingId(dependencies = dependencies) }
    val attributionJsonFactory = lazy { AttributionJsonFactory(dependencies = dependencies) }
    val attributionUrlFactory = lazy { AttributionUrlFactory(dependencies = dependencies) }
    val appKey = lazy { AppKey(dependencies = dependencies) }
    val applicationDirectories = lazy { ApplicationDirectories(dependencies = dependencies) }
    val applicationStatus = lazy { ApplicationStatus(dependencies = dependencies) }
    val appVersionWithSegment = lazy { AppVersionWithSegment(dependencies = dependencies) }
    val assets = lazy { Assets(dependencies = dependencies) }
    val connectionInfo = lazy { ConnectionInfo(dependencies = dependencies) }
    val countryCode = lazy { CountryCode(dependencies = dependencies) }
    val crashTracker = lazy { CrashTracker(dependencies = dependencies) }
    val currentSequence = lazy { CurrentSequence() }
    val currentSession = lazy { CurrentSession(dependencies = dependencies) }
    val currentViewManager = lazy { CurrentViewManager(dependencies = dependencies) }
    val deviceId = lazy { DeviceId(dependencies = dependencies) }
    val deviceInfo = lazy { DeviceInfo(dependencies = dependencies) }
    val eventsQueue = lazy { EventsQueue(dependencies = dependencies) }
    val eventsTracker = lazy { EventsTracker(dependencies = dependencies) }
    val exitReasonTracker = lazy { ExitReasonTracker(dependencies = dependencies) }
    val experimentDeviceId = lazy { ExperimentDeviceId(dependencies = dependencies) }
    val fileManager = lazy { FileManager() }
    val firstStart = lazy { FirstStart(dependencies = dependencies) }
    val gzipConverter = lazy { GzipConverter() }
    /**
     * If nothing has read it earlier, it is first built inside init's coroutine, on the logic
     * context.
     */
    val initializer = lazy { Initializer(dependencies = dependencies) }
    val jsonParser = lazy { JsonParser(dependencies = dependencies) }
    val languageManager = lazy { LanguageManager(dependencies = dependencies) }
    val lastDataStorage = lazy { LastDataStorage(dependencies = dependencies) }
    val localizationManager = lazy { LocalizationManager(dependencies = dependencies) }
    val migrationManager = lazy { MigrationManager(dependencies = dependencies) }
    val memoryInfo = lazy { MemoryInfo(dependencies = dependencies) }
    val memoryTracker = lazy { MemoryTracker(dependencies = dependencies) }
    val networkClient = lazy { NetworkClient(dependencies = dependencies) }
    /**
     * Base client. Reading okHttpClientEvents also builds this one, because that entry is derived
     * from it.
     */
    val okHttpClient = lazy { OkHttpClient() }
    /**
     * The events uploader's own client, sharing the connections and threads of okHttpClient.
     */
    val okHttpClientEvents = lazy { okHttpClient.value.newBuilder().build() }
    val notificationTracker = lazy { NotificationTracker(dependencies = dependencies) }
    val playerId = lazy { PlayerId(dependencies = dependencies) }
    val playingTimeManager = lazy { PlayingTimeManager(dependencies = dependencies) }
    val powerTracker = lazy { PowerTracker(dependencies = dependencies) }
    val purchaseChecker = lazy { PurchaseChecker(dependencies = dependencies) }
    val rateAppManager = lazy { RateAppManager(dependencies = dependencies) }
    val rateAppPopup = lazy { RateAppPopup(dependencies = dependencies) }
    val remoteConfigJsonFactory = lazy { RemoteConfigJsonFactory(dependencies = dependencies) }
    val remoteConfigUrlFactory = lazy { RemoteConfigUrlFactory(dependencies = dependencies) }
    val remoteConfigManager = lazy { RemoteConfigManager(dependencies = dependencies) }
    val remoteConfigsCleaner = lazy { RemoteConfigsCleaner(dependencies = dependencies) }
    val storage = lazy { Storage(dependencies = dependencies) }
    val storageFile = lazy { StorageFile(dependencies = dependencies) }
    val manifestParameters = lazy { ManifestParameters(dependencies = dependencies) }
    val sayCatalogueHttpUrlFactory =
        lazy { SayCatalogueHttpUrlFactory(dependencies = dependencies) }
    val tikTokSdk = lazy { TikTokSdk(dependencies = dependencies) }
    val sayCatalogue = lazy { SayCatalogue(dependencies = dependencies) }
    val sayPromo = lazy { SayPromo(dependencies = dependencies) }
    val sayCatalogueManager = lazy { SayCatalogueManager(dependencies = dependencies) }
    val installerInfo = lazy { InstallerInfo(dependencies = dependencies) }
    val installerInfoTracker = lazy { InstallerInfoTracker(dependencies = dependencies) }
    val sdkInfo = lazy { SdkInfo(dependencies = dependencies) }
    val sdkVersionsTracker = lazy { SdkVersionsTracker(dependencies = dependencies) }
    /**
     * Forced by init right after the Application is stored, so it is among the first entries
     * built.
     */
    val timeFromAppStart = lazy { TimeFromAppStart(dependencies = dependencies) }
    /**
     * SdkVersions is a Kotlin object. Wrapping it in lazy gives it the same Lazy shape as the
     * other entries, so callers read it through value like everything else.
     */
    val sdkVersions = lazy { SdkVersions }
    val appInstanceIdTracker = lazy { AppInstanceIdTracker(dependencies = dependencies) }
    val priorityChecker = lazy { PriorityChecker() }
    /**
     * Same wrapping as sdkVersions, here for the PlayerPrefs object.
     */
    val playerPrefs = lazy { PlayerPrefs }
    val sharedPreferencesNames = lazy { SharedPreferencesNames(dependencies = dependencies) }
    val randomValue = lazy { RandomValue() }
    val liveRequestsManager = lazy { LiveRequestsManager(dependencies = dependencies) }
    val anrTracker = lazy { AnrTracker(dependencies = dependencies) }
    val exitReasonInfo = lazy { ExitReasonInfo(dependencies = dependencies) }
    val liveUpdatesCommandSender = lazy { LiveUpdatesCommandSender(dependencies = dependencies) }
    val liveUpdatesHttpUrlFactory = lazy { LiveUpdatesHttpUrlFactory(dependencies = dependencies) }
    val liveUpdatesInteractor = lazy { LiveUpdatesInteractor(dependencies = dependencies) }
    val liveUpdatesManager = lazy { LiveUpdatesManager(dependencies = dependencies) }
    val liveUpdatesRepository = lazy { LiveUpdatesRepository(dependencies = dependencies) }
    val liveUpdatesTimer = lazy { LiveUpdatesTimer(dependencies = dependencies) }
    val gameActivity = lazy { GameActivity() }



    /**
     * The entries from here down come from the pellevan.shared packages and are wired through the
     * same Dependencies as the SayKit entries above.
     */
    val appInfo = lazy { AppInfo(dependencies = dependencies) }
    val currentDateTime = lazy { CurrentDateTime(dependencies = dependencies) }
    val dateTimeFormatter = lazy { DateTimeFormatter() }
    val throwableFormatter = lazy { ThrowableFormatter() }
    val timeDiffer = lazy { TimeDiffer(dependencies = dependencies) }

    val systemInfo = lazy { SystemInfo(dependencies = dependencies) }
    val advertisingClient = lazy { AdvertisingClient(dependencies = dependencies) }
    val settingsProperty = lazy { SettingsProperty(dependencies = dependencies) }
    val currentDuration = lazy { CurrentDuration() }
    /**
     * Each of the three preferences entries is built once by the private factory. The factory
     * itself is created when the first of them is read.
     */
    val sharedPreferencesDefault = lazy { sharedPreferencesFactory.createDefault() }
    val sharedPreferencesSayKit = lazy { sharedPreferencesFactory.createSayKit() }
    val sharedPreferencesUnity = lazy { sharedPreferencesFactory.createUnity() }
    val deviceIdManager = lazy { DeviceIdManager(dependencies = dependencies) }
    val sharedJsonManager = lazy { JsonManager(dependencies = dependencies) }
    val advertisingIdManager = lazy { AdvertisingIdManager(dependencies = dependencies) }
    val idGenerator = lazy { IdGenerator() }

    /**
     * Builds a Gson that reads and writes IntBoolean, SayKitLanguage and SecondsDuration through
     * the custom adapters. registerTypeAdapter matches each exact class only, not its subclasses,
     * so a subtype would fall back to Gson's default handling.
     */
    private fun createGson(): Gson {
        val intBooleanTypeAdapter = IntBooleanTypeAdapter()
        val sayKitLanguageTypeAdapter = SayKitLanguageTypeAdapter()
        val secondsDurationTypeAdapter = SecondsDurationTypeAdapter()

        return GsonBuilder().apply {
            registerTypeAdapter(IntBoolean::class.java, intBooleanTypeAdapter)
            registerTypeAdapter(SayKitLanguage::class.java, sayKitLanguageTypeAdapter)
            registerTypeAdapter(SecondsDuration::class.java, secondsDurationTypeAdapter)
        }.create()
    }

    /**
     * Built on first read and then shared. A Gson instance can be used from several threads at
     * once, so one copy serves all callers.
     */
    val gson = lazy { createGson() }
}
