/*
 * Keeps the current language in memory, starting from the stored override. changeLanguage only
 * updates memory, while overrideLanguage also saves the choice and tracks it once per actual
 * change. trackLanguage reports the system language code together with the stored override code.
 */
package pellevan.saykit.feature.language

import java.util.Locale
import pellevan.saykit.SayKitLanguage
import pellevan.saykit.common.EventsTracker
import pellevan.saykit.common.Storage

private class LanguageManagerImpl(
    dependencies: LanguageManager.Dependencies
):
    LanguageManager,
    LanguageManager.Dependencies by dependencies
{
    // Storage is read once, at construction, and English is used when nothing is stored.
    override var currentLanguage: SayKitLanguage = storage.language ?: SayKitLanguage.English

    // Nothing is saved here, so a new instance starts again from storage.
    override fun changeLanguage(language: SayKitLanguage) {
        currentLanguage = language
    }

    override val systemLanguage: SayKitLanguage get() {
        // A locale code for which create returns null falls back to English.
        return SayKitLanguage.create(systemLanguageCode) ?: SayKitLanguage.English
    }

    override val systemLanguageCode: String get() {
        return Locale.getDefault().language
    }

    override fun overrideLanguage(language: SayKitLanguage) {
        currentLanguage = language

        // Overriding with the language already stored sets memory but neither writes nor tracks
        // again.
        if (storage.language != language) {
            storage.language = language
            eventsTracker.track(
                event = "override_language",
                param1 = language.unityCode,
            )
        }
    }

    override fun trackLanguage() {
        eventsTracker.track(
            event = "language",
            extra = systemLanguage.code,
            extra2 = storage.language?.code,
        )
    }
}


internal fun LanguageManager(
    dependencies: LanguageManager.Dependencies
): LanguageManager {
    return LanguageManagerImpl(dependencies)
}

/**
 * The language the game shows (English until one is chosen), the system's, and the player's
 * stored override.
 */
internal interface LanguageManager {
    val currentLanguage: SayKitLanguage
    val systemLanguage: SayKitLanguage
    val systemLanguageCode: String

    fun changeLanguage(language: SayKitLanguage)
    fun overrideLanguage(language: SayKitLanguage)
    fun trackLanguage()

    interface Dependencies {
        val eventsTracker: EventsTracker
        val storage: Storage
    }
}
