/*
 * Turns a message key into display text taken from the remote config's game_messages. Among the
 * entries with that key it picks one at random and takes the text for the current language, using
 * the English text when that text is null or empty. It then fills the {1}..{5} placeholders. Both
 * managers are read again on every call, so changes to the language or the config take effect on
 * the next lookup.
 */
package pellevan.saykit.feature.localization

import pellevan.saykit.SayKitLanguage
import pellevan.saykit.SayKitLocalization
import pellevan.saykit.feature.language.LanguageManager
import pellevan.saykit.feature.remote_config.RemoteConfigManager

internal interface LocalizationManager {
    /**
     * Returns NotFound when no entry has the key, Default when the English fallback was used, and
     * Translated otherwise.
     */
    fun getLocalization(key: String, val1: String? = null, val2: String? = null, val3: String? = null, val4: String? = null, val5: String? = null): SayKitLocalization
    /**
     * Flattens getLocalization to plain text; a missing key comes back as the key itself, so
     * callers never get an empty result for it.
     */
    fun getLocalizationString(key: String, val1: String? = null, val2: String? = null, val3: String? = null, val4: String? = null, val5: String? = null): String
    /**
     * Only checks that an entry with the key exists; it ignores whether the current language has
     * text for it.
     */
    fun hasLocalization(key: String): Boolean

    interface Dependencies {
        val languageManager: LanguageManager
        val remoteConfigManager: RemoteConfigManager
    }
}

internal fun LocalizationManager(dependencies: LocalizationManager.Dependencies): LocalizationManager {
    // Delegating Dependencies makes languageManager and remoteConfigManager inside this object
    // resolve to the instance passed in.
    return object : LocalizationManager, LocalizationManager.Dependencies by dependencies {
        override fun getLocalization(key: String, val1: String?, val2: String?, val3: String?, val4: String?, val5: String?): SayKitLocalization {
            val remoteConfig = remoteConfigManager.remoteConfig
            // Several entries may share a key, and one is picked at random on each call, so
            // repeated calls can return different variants; with no match, randomOrNull gives null
            // and the method returns NotFound.
            val randomMessage = remoteConfig.game_messages.filter { it.key == key }.randomOrNull()
                    ?: return SayKitLocalization.NotFound(key)
            val currentLanguage = languageManager.currentLanguage
            // This when is an expression with no else branch, so every SayKitLanguage value needs
            // its own branch here.
            return when (currentLanguage) {
                SayKitLanguage.Arabic -> getLocalization(key, randomMessage.textArabic, randomMessage.textEnglish, val1, val2, val3, val4, val5)
                SayKitLanguage.Chinese -> getLocalization(key, randomMessage.textChinese, randomMessage.textEnglish, val1, val2, val3, val4, val5)
                SayKitLanguage.French -> getLocalization(key, randomMessage.textFrench, randomMessage.textEnglish, val1, val2, val3, val4, val5)
                SayKitLanguage.German -> getLocalization(key, randomMessage.textGerman, randomMessage.textEnglish, val1, val2, val3, val4, val5)
                SayKitLanguage.Hindi -> getLocalization(key, randomMessage.textHindi, randomMessage.textEnglish, val1, val2, val3, val4, val5)
                SayKitLanguage.Indonesian -> getLocalization(key, randomMessage.textIndonesian, randomMessage.textEnglish, val1, val2, val3, val4, val5)
                SayKitLanguage.Italian -> getLocalization(key, randomMessage.textItalian, randomMessage.textEnglish, val1, val2, val3, val4, val5)
                SayKitLanguage.Japanese -> getLocalization(key, randomMessage.textJapanese, randomMessage.textEnglish, val1, val2, val3, val4, val5)
                SayKitLanguage.Korean -> getLocalization(key, randomMessage.textKorean, randomMessage.textEnglish, val1, val2, val3, val4, val5)
                SayKitLanguage.Polish -> getLocalization(key, randomMessage.textPolish, randomMessage.textEnglish, val1, val2, val3, val4, val5)
                SayKitLanguage.Portuguese -> getLocalization(key, randomMessage.textPortuguese, randomMessage.textEnglish, val1, val2, val3, val4, val5)
                SayKitLanguage.Russian -> getLocalization(key, randomMessage.textRussian, randomMessage.textEnglish, val1, val2, val3, val4, val5)
                SayKitLanguage.Spanish -> getLocalization(key, randomMessage.textSpanish, randomMessage.textEnglish, val1, val2, val3, val4, val5)
                SayKitLanguage.Thai -> getLocalization(key, randomMessage.textThai, randomMessage.textEnglish, val1, val2, val3, val4, val5)
                SayKitLanguage.Turkish -> getLocalization(key, randomMessage.textTurkish, randomMessage.textEnglish, val1, val2, val3, val4, val5)
                SayKitLanguage.Ukrainian -> getLocalization(key, randomMessage.textUkrainian, randomMessage.textEnglish, val1, val2, val3, val4, val5)
                SayKitLanguage.Vietnamese -> getLocalization(key, randomMessage.textVietnamese, randomMessage.textEnglish, val1, val2, val3, val4, val5)
                // English text is passed on as Translated without the empty check, so the English
                // result is never reported as Default.
                SayKitLanguage.English -> getLocalizationTranslated(key, randomMessage.textEnglish, val1, val2, val3, val4, val5)
            }
        }

        // Falls back to the English text when no translation is present.
        private fun getLocalization(key: String, text: String?, englishText: String, val1: String?, val2: String?, val3: String?, val4: String?, val5: String?): SayKitLocalization {
            // A null or empty translation both count as missing and select the English text; for
            // example, French with no textFrench gives Default carrying textEnglish.
            return if (text.isNullOrEmpty()) {
                getLocalizationDefault(key, englishText, val1, val2, val3, val4, val5)
            } else {
                getLocalizationTranslated(key, text, val1, val2, val3, val4, val5)
            }
        }

        /**
         * Wraps the English fallback text, so callers can tell that no translation was used.
         */
        private fun getLocalizationDefault(key: String, text: String, val1: String?, val2: String?, val3: String?, val4: String?, val5: String?): SayKitLocalization.Default {
            return SayKitLocalization.Default(key, replace(text, val1, val2, val3, val4, val5))
        }

        /**
         * Wraps text that was found for the requested language.
         */
        private fun getLocalizationTranslated(key: String, text: String, val1: String?, val2: String?, val3: String?, val4: String?, val5: String?): SayKitLocalization.Translated {
            return SayKitLocalization.Translated(key, replace(text, val1, val2, val3, val4, val5))
        }

        override fun getLocalizationString(key: String, val1: String?, val2: String?, val3: String?, val4: String?, val5: String?): String {
            return when (val localization = getLocalization(key, val1, val2, val3, val4, val5)) {
                is SayKitLocalization.Default -> localization.text
                is SayKitLocalization.Translated -> localization.text
                is SayKitLocalization.NotFound -> localization.key
            }
        }

        override fun hasLocalization(key: String): Boolean {
            val remoteConfig = remoteConfigManager.remoteConfig
            // find stops at the first match, so duplicate keys don't change the result.
            return remoteConfig.game_messages.find { it.key == key } != null
        }

        // Substitutes the placeholders {1}..{5} with the given values.
        private fun replace(text: String, val1: String?, val2: String?, val3: String?, val4: String?, val5: String?): String {
            // A null value leaves its placeholder in place: "Hi {1}, level {2}" with val1 "Ann"
            // and val2 null gives "Hi Ann, level {2}".
            var result = text
            // The placeholders are replaced in order, so if val1 itself contains "{2}", that text
            // is then replaced by val2 in the next step.
            result = if (val1 != null) result.replace("{1}", val1) else result
            result = if (val2 != null) result.replace("{2}", val2) else result
            result = if (val3 != null) result.replace("{3}", val3) else result
            result = if (val4 != null) result.replace("{4}", val4) else result
            result = if (val5 != null) result.replace("{5}", val5) else result
            return result
        }
    }
}
