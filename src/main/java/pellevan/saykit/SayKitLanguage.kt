/*
 * Maps a set of languages to two external identifiers: an integer unityCode and a short string
 * code. Each constant carries both values. The two companion create overloads turn either kind of
 * input back into a constant and return null for anything they do not recognize.
 */
package pellevan.saykit

/**
 * Both constructor values should stay unique per constant, because create checks its branches in
 * order and the first match wins.
 */
enum class SayKitLanguage(val unityCode: Int, val code: String) {
    Arabic(1, "ar"),
    Chinese(6, "zh"),
    English(10, "en"),
    French(14, "fr"),
    German(15, "de"),
    Hindi(43, "hi"),
    Indonesian(20, "id"),
    Italian(21, "it"),
    Japanese(22, "ja"),
    Korean(23, "ko"),
    Polish(27, "pl"),
    Portuguese(28, "pt"),
    Russian(30, "ru"),
    Spanish(34, "es"),
    Thai(36, "th"),
    Turkish(37, "tr"),
    Ukrainian(38, "uk"),
    Vietnamese(39, "vi");

    companion object {
        @JvmStatic
        fun create(unityCode: Int): SayKitLanguage? {
            return when (unityCode) {
                Arabic.unityCode -> Arabic
                Chinese.unityCode -> Chinese
                40 -> Chinese
                41 -> Chinese
                English.unityCode -> English
                French.unityCode -> French
                German.unityCode -> German
                Hindi.unityCode -> Hindi
                Indonesian.unityCode -> Indonesian
                Italian.unityCode -> Italian
                Japanese.unityCode -> Japanese
                Korean.unityCode -> Korean
                Polish.unityCode -> Polish
                Portuguese.unityCode -> Portuguese
                Russian.unityCode -> Russian
                Spanish.unityCode -> Spanish
                Thai.unityCode -> Thai
                Turkish.unityCode -> Turkish
                Ukrainian.unityCode -> Ukrainian
                Vietnamese.unityCode -> Vietnamese
                else -> null
            }
        }

        /**
         * Matches by exact, case-sensitive string equality, so "EN" and "en-US" return null, as
         * does a null code. The compiler picks this overload or the Int one by argument type.
         */
        @JvmStatic
        fun create(code: String?): SayKitLanguage? {
            return when (code) {
                Arabic.code -> Arabic
                Chinese.code -> Chinese
                English.code -> English
                French.code -> French
                German.code -> German
                Hindi.code -> Hindi
                Indonesian.code -> Indonesian
                Italian.code -> Italian
                Japanese.code -> Japanese
                Korean.code -> Korean
                Polish.code -> Polish
                Portuguese.code -> Portuguese
                Russian.code -> Russian
                Spanish.code -> Spanish
                Thai.code -> Thai
                Turkish.code -> Turkish
                Ukrainian.code -> Ukrainian
                Vietnamese.code -> Vietnamese
                else -> null
            }
        }
    }
}
