/*
 * Forwards every dependency that SayKit's parts declare to the entries of one ServiceLocator. The
 * class implements each part's nested Dependencies interface, and each property below is a getter
 * that reads the entry of its own name through value. A part keeps this object as its
 * Dependencies, and each time it reads a property, control passes through the getter to the
 * locator entry. The only state kept here is the serviceLocator reference that every getter
 * shares, so constructing the object reads no entry at all. Where several interfaces declare a
 * property with the same name and type, the single override below serves all of them.
 */
package pellevan.saykit

import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import com.google.gson.Gson
import kotlinx.coroutines.CoroutineScope
import okhttp3.OkHttpClient
import pellevan.adapters.applovin.SdkVersions
import pellevan.saykit.common.AdvertisingId
import pellevan.saykit.common.AnrTracker
import pellevan.saykit.common.AppInstanceIdTracker
import pellevan.saykit.common.AppKey
import pellevan.saykit.common.AppVersionWithSegment
import pellevan.saykit.common.ApplicationDirectories
import pellevan.saykit.common.Assets
import pellevan.saykit.common.ConnectionInfo
import pellevan.saykit.common.CoroutineContexts
import pellevan.saykit.common.CountryCode
import pellevan.saykit.common.CrashHandler
import pellevan.saykit.common.CrashTracker
import pellevan.saykit.common.CurrentSequence
import pellevan.saykit.common.CurrentSession
import pellevan.saykit.common.DeviceId
import pellevan.saykit.common.DeviceInfo
import pellevan.saykit.common.EventsQueue
import pellevan.saykit.common.EventsTracker
import pellevan.saykit.common.ExitReasonTracker
import pellevan.saykit.common.ExperimentDeviceId
import pellevan.saykit.common.ExperimentDeviceIdImpl
import pellevan.saykit.common.FileManager
import pellevan.saykit.common.FirstLaunchTime
import pellevan.saykit.common.FirstStart
import pellevan.saykit.common.FirstStartImpl
import pellevan.saykit.common.GameActivity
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
import pellevan.saykit.unity.PlayerPrefs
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
 * Gives each part what its Dependencies name: every member reads the ServiceLocator entry of the
 * same name, so an entry is built when a part first uses it.
 */
internal class Dependencies(
    private val serviceLocator: ServiceLocator,
) :
    AdvertisingId.Dependencies,
    AnrTracker.Dependencies,
    AppInstanceIdTracker.Dependencies,
    AppKey.Dependencies,
    AppVersionWithSegment.Dependencies,
    ApplicationDirectories.Dependencies,
    Assets.Dependencies,
    ConnectionInfo.Dependencies,
    CountryCode.Dependencies,
    CrashTracker.Dependencies,
    CurrentSession.Dependencies,
    DeviceId.Dependencies,
    DeviceInfo.Dependencies,
    EventsQueue.Dependencies,
    EventsTracker.Dependencies,
    ExitReasonTracker.Dependencies,
    ExperimentDeviceId.Dependencies,
    ExperimentDeviceIdImpl.Dependencies,
    FirstStart.Dependencies,
    FirstStartImpl.Dependencies,
    Initializer.Dependencies,
    InstallerInfoTracker.Dependencies,
    JsonParser.Dependencies,
    LastDataStorage.Dependencies,
    ManifestParameters.Dependencies,
    MemoryInfo.Dependencies,
    MemoryTracker.Dependencies,
    NetworkClient.Dependencies,
    NotificationTracker.Dependencies,
    PlayerId.Dependencies,
    PowerTracker.Dependencies,
    RemoteConfigsCleaner.Dependencies,
    SdkInfo.Dependencies,
    SdkVersionsTracker.Dependencies,
    SharedPreferencesFactory.Dependencies,
    SharedPreferencesNames.Dependencies,
    Storage.Dependencies,
    StorageFile.Dependencies,
    TimeFromAppStart.Dependencies,
    AdAmazonManager.Dependencies,
    AdBannerManager.Dependencies,
    AdBannerNoFillTracker.Dependencies,
    AdBannerNativeLoader.Dependencies,
    AdBannerWebLoader.Dependencies,
    AdInterstitialLoader.Dependencies,
    AdInterstitialLostTracker.Dependencies,
    AdRewardedLoader.Dependencies,
    AttributionJsonFactory.Dependencies,
    AttributionUrlFactory.Dependencies,
    LanguageManager.Dependencies,
    LiveRequestsManager.Dependencies,
    LiveUpdatesCommandSender.Dependencies,
    LiveUpdatesHttpUrlFactory.Dependencies,
    LiveUpdatesInteractor.Dependencies,
    LiveUpdatesManager.Dependencies,
    LiveUpdatesRepository.Dependencies,
    LiveUpdatesTimer.Dependencies,
    LocalizationManager.Dependencies,
    PlayingTimeManager.Dependencies,
    PurchaseChecker.Dependencies,
    RateAppManager.Dependencies,
    RateAppPopup.Dependencies,
    RemoteConfigJsonFactory.Dependencies,
    RemoteConfigManager.Dependencies,
    RemoteConfigUrlFactory.Dependencies,
    SayCatalogue.Dependencies,
    SayCatalogueHttpUrlFactory.Dependencies,
    SayCatalogueManager.Dependencies,
    TikTokSdk.Dependencies,
    CurrentViewManager.Dependencies,
    MigrationManager.Dependencies,
    AppEventsLoggerWrapper.Dependencies,
    ApplicationStatus.Dependencies,
    EventsSender.Dependencies,
    ExitReasonInfo.Dependencies,
    FacebookSdkWrapper.Dependencies,
    FirebaseAnalyticsWrapper.Dependencies,
    FirebaseCrashlyticsWrapper.Dependencies,
    FirebaseMessagingWrapper.Dependencies,
    GameKiller.Dependencies,
    InstallerInfo.Dependencies,
    PowerHandler.Dependencies,
    ExternalBrowser.Dependencies,
    AppInfo.Dependencies,
    CurrentDateTime.Dependencies,
    TimeDiffer.Dependencies,
    AdvertisingIdManager.Dependencies,
    DeviceIdManager.Dependencies,
    JsonManager.Dependencies,
    AdvertisingClient.Dependencies,
    SettingsProperty.Dependencies,
    SystemInfo.Dependencies,
    SayPromo.Dependencies
{
    // Each getter runs on every read and stores nothing in a field of this class. A part that
    // copies the result into its own field keeps whatever the entry gave at that moment, while a
    // part that reads the property each time goes back to the locator each time. For example, two
    // reads of adAmazonLoader make two calls to serviceLocator.adAmazonLoader.value.
    override val adAmazonLoader: AdAmazonLoader get() = serviceLocator.adAmazonLoader.value
    override val adAmazonManager: AdAmazonManager get() = serviceLocator.adAmazonManager.value
    // An override's declared type must be the same as, or a subtype of, the type that every
    // implemented interface gives the name. If two interfaces gave adBannerManager unrelated
    // types, no single override could satisfy both, and the class would not compile.
    override val adBannerManager: AdBannerManager get() = serviceLocator.adBannerManager.value
    override val adBannerNativeLoader: AdBannerNativeLoader get() = serviceLocator.adBannerNativeLoader.value
    override val adBannerNoFillTracker: AdBannerNoFillTracker get() = serviceLocator.adBannerNoFillTracker.value
    override val adBannerWebLoader: AdBannerWebLoader get() = serviceLocator.adBannerWebLoader.value
    // advertisingClient, advertisingId and advertisingIdManager are three separate locator entries
    // with three different types. A part names exactly the ones it reads, and the getter for each
    // is chosen by name alone.
    override val advertisingClient: AdvertisingClient get() = serviceLocator.advertisingClient.value
    override val advertisingId: AdvertisingId get() = serviceLocator.advertisingId.value
    override val advertisingIdManager: AdvertisingIdManager get() = serviceLocator.advertisingIdManager.value
    // AnrHandler.Dependencies is not among the implemented interfaces. anrHandler is here only
    // because some implemented interface declares it, since an override must override a declared
    // member. The same holds for crashHandler, logger, fileManager and other members whose type
    // has no Dependencies of its own above.
    override val anrHandler: AnrHandler get() = serviceLocator.anrHandler.value
    override val appEventsLoggerWrapper: AppEventsLoggerWrapper get() = serviceLocator.appEventsLoggerWrapper.value
    override val appInfo: AppInfo get() = serviceLocator.appInfo.value
    override val appInstanceIdTracker: AppInstanceIdTracker get() = serviceLocator.appInstanceIdTracker.value
    override val appKey: AppKey get() = serviceLocator.appKey.value
    override val appVersionWithSegment: AppVersionWithSegment get() = serviceLocator.appVersionWithSegment.value
    // An Application is itself a Context, yet application and context are read from two different
    // locator entries. A part that declares both gets each from its own entry, and the compiler
    // does not tie the two together.
    override val application: Application get() = serviceLocator.application.value
    override val applicationDirectories: ApplicationDirectories get() = serviceLocator.applicationDirectories.value
    override val applicationStatus: ApplicationStatus get() = serviceLocator.applicationStatus.value
    override val connectionInfo: ConnectionInfo get() = serviceLocator.connectionInfo.value
    override val context: Context get() = serviceLocator.context.value
    override val coroutineContexts: CoroutineContexts get() = serviceLocator.coroutineContexts.value
    // The two CoroutineScope members differ only by name, so nothing but the getter's entry
    // separates them. coroutineScopeLogic reads the entry of the same name that SayKitBridge takes
    // from ServiceLocator and launches init, checkPurchase and its other background calls on.
    // coroutineScopeWork reads a separate entry.
    override val coroutineScopeLogic: CoroutineScope get() = serviceLocator.coroutineScopeLogic.value
    override val coroutineScopeWork: CoroutineScope get() = serviceLocator.coroutineScopeWork.value
    override val countryCode: CountryCode get() = serviceLocator.countryCode.value
    override val crashHandler: CrashHandler get() = serviceLocator.crashHandler.value
    override val crashTracker: CrashTracker get() = serviceLocator.crashTracker.value
    override val currentDateTime: CurrentDateTime get() = serviceLocator.currentDateTime.value
    // The bridge's init shows how this member pairs with timeDiffer. A start read from
    // currentDuration.value before parsing, given to timeDiffer.getDiff afterwards, yields the
    // duration of the parse that initFromGameStart receives.
    override val currentDuration: CurrentDuration get() = serviceLocator.currentDuration.value
    override val currentSequence: CurrentSequence get() = serviceLocator.currentSequence.value
    override val currentSession: CurrentSession get() = serviceLocator.currentSession.value
    override val currentViewManager: CurrentViewManager get() = serviceLocator.currentViewManager.value
    override val dateTimeFormatter: DateTimeFormatter get() = serviceLocator.dateTimeFormatter.value
    override val deviceId: DeviceId get() = serviceLocator.deviceId.value
    override val deviceIdManager: DeviceIdManager get() = serviceLocator.deviceIdManager.value
    override val deviceInfo: DeviceInfo get() = serviceLocator.deviceInfo.value
    override val eventsQueue: EventsQueue get() = serviceLocator.eventsQueue.value
    override val eventsSender: EventsSender get() = serviceLocator.eventsSender.value
    override val eventsTracker: EventsTracker get() = serviceLocator.eventsTracker.value
    override val exitReasonInfo: ExitReasonInfo get() = serviceLocator.exitReasonInfo.value
    override val exitReasonTracker: ExitReasonTracker get() = serviceLocator.exitReasonTracker.value
    // The type here is ExperimentDeviceId, although ExperimentDeviceIdImpl.Dependencies is also
    // implemented above. Parts reading this member see only what ExperimentDeviceId declares,
    // whatever class the entry holds; firstStart follows the same pattern with FirstStart and
    // FirstStartImpl.
    override val experimentDeviceId: ExperimentDeviceId get() = serviceLocator.experimentDeviceId.value
    override val facebookSdkWrapper: FacebookSdkWrapper get() = serviceLocator.facebookSdkWrapper.value
    override val fileManager: FileManager get() = serviceLocator.fileManager.value
    override val firebaseAnalyticsWrapper: FirebaseAnalyticsWrapper get() = serviceLocator.firebaseAnalyticsWrapper.value
    override val firebaseCrashlyticsWrapper: FirebaseCrashlyticsWrapper get() = serviceLocator.firebaseCrashlyticsWrapper.value
    override val firstLaunchTime: FirstLaunchTime get() = serviceLocator.firstLaunchTime.value
    override val firstStart: FirstStart get() = serviceLocator.firstStart.value
    override val gameActivity: GameActivity get() = serviceLocator.gameActivity.value
    override val gameKiller: GameKiller get() = serviceLocator.gameKiller.value
    // This Gson and the JSON-related members jsonParser and sharedJsonManager come from three
    // different entries. A part declaring more than one of them receives each through its own
    // getter.
    override val gson: Gson get() = serviceLocator.gson.value
    override val idGenerator: IdGenerator get() = serviceLocator.idGenerator.value
    override val installerInfo: InstallerInfo get() = serviceLocator.installerInfo.value
    override val installerInfoTracker: InstallerInfoTracker get() = serviceLocator.installerInfoTracker.value
    override val jsonParser: JsonParser get() = serviceLocator.jsonParser.value
    override val languageManager: LanguageManager get() = serviceLocator.languageManager.value
    override val lastDataStorage: LastDataStorage get() = serviceLocator.lastDataStorage.value
    override val liveUpdatesCommandSender: LiveUpdatesCommandSender get() = serviceLocator.liveUpdatesCommandSender.value
    override val liveUpdatesHttpUrlFactory: LiveUpdatesHttpUrlFactory get() = serviceLocator.liveUpdatesHttpUrlFactory.value
    override val liveUpdatesInteractor: LiveUpdatesInteractor get() = serviceLocator.liveUpdatesInteractor.value
    override val liveUpdatesManager: LiveUpdatesManager get() = serviceLocator.liveUpdatesManager.value
    override val liveUpdatesRepository: LiveUpdatesRepository get() = serviceLocator.liveUpdatesRepository.value
    override val liveUpdatesTimer: LiveUpdatesTimer get() = serviceLocator.liveUpdatesTimer.value
    override val localConfig: LocalConfig get() = serviceLocator.localConfig.value
    override val logger: Logger get() = serviceLocator.logger.value
    override val manifestParameters: ManifestParameters get() = serviceLocator.manifestParameters.value
    override val memoryInfo: MemoryInfo get() = serviceLocator.memoryInfo.value
    override val memoryTracker: MemoryTracker get() = serviceLocator.memoryTracker.value
    override val migrationManager: MigrationManager get() = serviceLocator.migrationManager.value
    override val networkClient: NetworkClient get() = serviceLocator.networkClient.value
    override val notificationTracker: NotificationTracker get() = serviceLocator.notificationTracker.value
    // okHttpClient and okHttpClientEvents share the type OkHttpClient and read separate entries. A
    // getter pointed at the wrong entry would still compile, and requests would go through the
    // other client.
    override val okHttpClient: OkHttpClient get() = serviceLocator.okHttpClient.value
    override val okHttpClientEvents: OkHttpClient get() = serviceLocator.okHttpClientEvents.value
    override val playerId: PlayerId get() = serviceLocator.playerId.value
    override val playerPrefs: PlayerPrefs get() = serviceLocator.playerPrefs.value
    override val playingTimeManager: PlayingTimeManager get() = serviceLocator.playingTimeManager.value
    override val powerHandler: PowerHandler get() = serviceLocator.powerHandler.value
    override val powerTracker: PowerTracker get() = serviceLocator.powerTracker.value
    override val priorityChecker: PriorityChecker get() = serviceLocator.priorityChecker.value
    override val randomValue: RandomValue get() = serviceLocator.randomValue.value
    override val rateAppPopup: RateAppPopup get() = serviceLocator.rateAppPopup.value
    // remoteConfigManager is the entry of the name that SayKitBridge reads for its remote-config
    // callback and for requestConfigMigration.
    override val remoteConfigManager: RemoteConfigManager get() = serviceLocator.remoteConfigManager.value
    override val sayCatalogue: SayCatalogue get() = serviceLocator.sayCatalogue.value
    override val sayCatalogueHttpUrlFactory: SayCatalogueHttpUrlFactory get() = serviceLocator.sayCatalogueHttpUrlFactory.value
    override val sayCatalogueManager: SayCatalogueManager get() = serviceLocator.sayCatalogueManager.value
    override val sdkInfo: SdkInfo get() = serviceLocator.sdkInfo.value
    // SdkVersions is the only member type here imported from the pellevan.adapters.applovin
    // package; every other member type comes from saykit, shared, Android, Gson, OkHttp or
    // coroutines.
    override val sdkVersions: SdkVersions get() = serviceLocator.sdkVersions.value
    override val sdkVersionsTracker: SdkVersionsTracker get() = serviceLocator.sdkVersionsTracker.value
    override val settingsProperty: SettingsProperty get() = serviceLocator.settingsProperty.value
    // sharedPreferencesDefault and sharedPreferencesSayKit are both SharedPreferences. The
    // compiler cannot catch a getter that reads the wrong one, and a mix-up would make parts read
    // and write their keys in the other preferences.
    override val sharedPreferencesDefault: SharedPreferences get() = serviceLocator.sharedPreferencesDefault.value
    override val sharedPreferencesNames: SharedPreferencesNames get() = serviceLocator.sharedPreferencesNames.value
    override val sharedPreferencesSayKit: SharedPreferences get() = serviceLocator.sharedPreferencesSayKit.value
    // The type is JsonManager from pellevan.shared.manager, as the import above fixes.
    // SayKitBridge instead uses the JsonManager in pellevan.bridge.unity.manager, a different
    // class that only shares the simple name.
    override val sharedJsonManager: JsonManager get() = serviceLocator.sharedJsonManager.value
    override val storage: Storage get() = serviceLocator.storage.value
    // storage and storageFile are distinct entries, each of which also has its own Dependencies
    // interface implemented by this class. Those parts may therefore receive this same object as
    // their dependencies.
    override val storageFile: StorageFile get() = serviceLocator.storageFile.value
    override val systemInfo: SystemInfo get() = serviceLocator.systemInfo.value
    override val throwableFormatter: ThrowableFormatter get() = serviceLocator.throwableFormatter.value
    override val tikTokSdk: TikTokSdk get() = serviceLocator.tikTokSdk.value
    // timeDiffer reads the entry whose getDiff the bridge's init calls with a start taken from
    // currentDuration.value. The two members are read from separate entries, and nothing here
    // links them.
    override val timeDiffer: TimeDiffer get() = serviceLocator.timeDiffer.value
    // Adding a dependency to a part means adding a property to that part's Dependencies interface.
    // Unless a property of that name and a compatible type already exists here, a getter of the
    // same form reading a matching ServiceLocator entry must be added too. A missing override
    // leaves an abstract member unimplemented, and the class then fails to compile.
    override val timeFromAppStart: TimeFromAppStart get() = serviceLocator.timeFromAppStart.value
}

