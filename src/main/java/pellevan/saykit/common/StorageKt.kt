/*
 * Implements Storage over three backends: the SayKit SharedPreferences, Unity PlayerPrefs and the
 * domain Storage object. Properties with a backing field are loaded once at construction and
 * written through on each set, so an existing instance does not see later writes made elsewhere to
 * those keys. The other properties read and write their backend on every access. Premium status is
 * mirrored in a StateFlow seeded from the domain object.
 */
package pellevan.saykit.common

import kotlin.time.Duration
import kotlin.time.DurationUnit
import kotlin.time.toDuration
import kotlinx.coroutines.flow.MutableStateFlow
import pellevan.saykit.SayKitLanguage
import pellevan.saykit.unity.PlayerPrefs
import pellevan.saykit.util.asBoolean
import pellevan.saykit.util.asInt
import pellevan.saykit.domain.Storage as SayKitDomainStorage

private const val KEY_ADVERTISING_ID: String = "advertising_id"
private const val KEY_ANALYTIC_HCURRENCY: String = "SAYKIT_ANALYTIC_HCURRENCY"
private const val KEY_ANALYTIC_LEVEL: String = "SAYKIT_ANALYTIC_LEVEL"
private const val KEY_ANALYTIC_SCURRENCY: String = "SAYKIT_ANALYTIC_SCURRENCY"
private const val KEY_EXPERIMENT_DEVICE_ID: String = "experiment_device_id"
private const val KEY_FIRST_START: String = "first_start"
private const val KEY_FIRST_START_TIMESTAMP: String = "SAYKIT_FIRST_START_TIMESTAMP"
private const val KEY_GDPR_TIMESTAMP: String = "SAYKIT_GDPR_TIMESTAMP"
private const val KEY_INSTALL_REFERRER_SENT: String = "SAYKIT_INSTALL_REFERRER_SENT"
private const val KEY_PLAYING_TIME: String = "SAYKIT_PLAYING_TIME"

internal fun Storage(dependencies: Storage.Dependencies): Storage = StorageImpl(dependencies)

private class StorageImpl(
    dependencies: Storage.Dependencies,
) : Storage, Storage.Dependencies by dependencies {

    // Seeded once, so a change made directly on the domain object rather than through
    // updatePremium does not reach this flow.
    override val premiums: MutableStateFlow<Boolean> = MutableStateFlow(SayKitDomainStorage.isPremium)

    // Defaults to true when the key is absent, so a fresh install reports a first start until
    // something sets it to false.
    override var firstStart: Boolean = sharedPreferencesSayKit.getBoolean(KEY_FIRST_START, true)
        set(value) {
            // The cached field is set first, and apply writes to disk asynchronously, so the
            // getter shows the new value at once.
            field = value
            sharedPreferencesSayKit
                .edit()
                .putBoolean(KEY_FIRST_START, value)
                .apply()
        }

    // Cached from PlayerPrefs at construction; the setter keeps the cache and PlayerPrefs in step.
    override var currencyHard: Int = PlayerPrefs.GetInt(KEY_ANALYTIC_HCURRENCY)
        set(value) {
            field = value
            PlayerPrefs.SetInt(KEY_ANALYTIC_HCURRENCY, value)
        }

    override var currencySoft: Int = PlayerPrefs.GetInt(KEY_ANALYTIC_SCURRENCY)
        set(value) {
            field = value
            PlayerPrefs.SetInt(KEY_ANALYTIC_SCURRENCY, value)
        }

    override var gdprTimestamp: Int = PlayerPrefs.GetInt(KEY_GDPR_TIMESTAMP)
        set(value) {
            field = value
            PlayerPrefs.SetInt(KEY_GDPR_TIMESTAMP, value)
        }

    override var level: Int = PlayerPrefs.GetInt(KEY_ANALYTIC_LEVEL)
        set(value) {
            field = value
            PlayerPrefs.SetInt(KEY_ANALYTIC_LEVEL, value)
        }

    // Reads as null when never stored; on Android, setting null passes null to putString, which
    // removes the key.
    override var advertisingId: String? = sharedPreferencesSayKit.getString(KEY_ADVERTISING_ID, null)
        set(value) {
            field = value
            sharedPreferencesSayKit
                .edit()
                .putString(KEY_ADVERTISING_ID, value)
                .apply()
        }

    override var experimentDeviceId: String? = sharedPreferencesSayKit.getString(KEY_EXPERIMENT_DEVICE_ID, null)
        set(value) {
            field = value
            sharedPreferencesSayKit
                .edit()
                .putString(KEY_EXPERIMENT_DEVICE_ID, value)
                .apply()
        }

    // A missing idfv in the domain store reads as an empty string, not null.
    override var deviceId: String
        get() = SayKitDomainStorage.idfv.orEmpty()
        set(value) {
            SayKitDomainStorage.idfv = value
        }

    // Stored as whole seconds in an Int, converted through asInt, so 90.7 s is saved as 90 and
    // read back as 90 s.
    override var firstStartTime: Duration
        get() = PlayerPrefs.GetInt(KEY_FIRST_START_TIMESTAMP).toDuration(DurationUnit.SECONDS)
        set(value) = PlayerPrefs.SetInt(KEY_FIRST_START_TIMESTAMP, value.inWholeSeconds.asInt)

    override var gdprGranted: Boolean
        get() = SayKitDomainStorage.consentWasGranted
        set(value) {
            SayKitDomainStorage.consentWasGranted = value
        }

    // Stored as 1 or 0, and read back through asBoolean.
    override var installReferrerSent: Boolean
        get() = PlayerPrefs.GetInt(KEY_INSTALL_REFERRER_SENT).asBoolean
        set(value) {
            PlayerPrefs.SetInt(KEY_INSTALL_REFERRER_SENT, if (value) 1 else 0)
        }

    override var language: SayKitLanguage?
        get() = SayKitDomainStorage.overriddenSystemLanguage
        set(value) {
            SayKitDomainStorage.overriddenSystemLanguage = value
        }

    override var playerId: String
        get() = SayKitDomainStorage.playerId.orEmpty()
        set(value) {
            SayKitDomainStorage.playerId = value
        }

    // Uses the same whole-second truncation as firstStartTime and is read fresh on every access.
    override var playingTime: Duration
        get() = PlayerPrefs.GetInt(KEY_PLAYING_TIME).toDuration(DurationUnit.SECONDS)
        set(value) = PlayerPrefs.SetInt(KEY_PLAYING_TIME, value.inWholeSeconds.asInt)

    override var rateAppPopupWasShown: Boolean
        get() = SayKitDomainStorage.rateAppPopupWasShowed
        set(value) {
            SayKitDomainStorage.rateAppPopupWasShowed = value
        }

    override val isPremium: Boolean
        get() = premiums.value

    override var isSmartUser: Boolean
        get() = SayKitDomainStorage.isSmartUser
        set(value) {
            SayKitDomainStorage.isSmartUser = value
        }

    // The domain store is written before the flow, so collectors woken by the new value find it
    // already persisted.
    override fun updatePremium(value: Boolean) {
        SayKitDomainStorage.isPremium = value
        premiums.value = value
    }

}
