/*
 * Holds one game message, keyed by its code, with its text in eighteen languages, each read from
 * the JSON field named in its SerializedName. Every constructor parameter has a default, so Kotlin
 * also emits a no-argument constructor that Gson can use, and any field missing from the JSON
 * stays an empty string. The key is stored in `key` but comes from the JSON name "code".
 */
package pellevan.saykit.feature.remote_config

import com.google.gson.annotations.SerializedName

class RemoteConfigGameMessage(
    @SerializedName("code")
    val key: String = "",
    @SerializedName("text_ar")
    val textArabic: String = "",
    @SerializedName("text_zh")
    val textChinese: String = "",
    @SerializedName("text_en")
    val textEnglish: String = "",
    @SerializedName("text_fr")
    val textFrench: String = "",
    @SerializedName("text_de")
    val textGerman: String = "",
    @SerializedName("text_hi")
    val textHindi: String = "",
    @SerializedName("text_id")
    val textIndonesian: String = "",
    @SerializedName("text_it")
    val textItalian: String = "",
    @SerializedName("text_ja")
    val textJapanese: String = "",
    @SerializedName("text_ko")
    val textKorean: String = "",
    @SerializedName("text_pl")
    val textPolish: String = "",
    @SerializedName("text_pt")
    val textPortuguese: String = "",
    @SerializedName("text_ru")
    val textRussian: String = "",
    @SerializedName("text_es")
    val textSpanish: String = "",
    @SerializedName("text_th")
    val textThai: String = "",
    @SerializedName("text_tr")
    val textTurkish: String = "",
    @SerializedName("text_uk")
    val textUkrainian: String = "",
    @SerializedName("text_vi")
    val textVietnamese: String = "",
) {
    /**
     * The class is not a data class, so this hand-written copy passes all nineteen values in
     * constructor order. A new field must be added here in the same position, or copies will get
     * its empty default or swap texts between languages.
     */
    fun copy(): RemoteConfigGameMessage =
        RemoteConfigGameMessage(
            key,
            textArabic,
            textChinese,
            textEnglish,
            textFrench,
            textGerman,
            textHindi,
            textIndonesian,
            textItalian,
            textJapanese,
            textKorean,
            textPolish,
            textPortuguese,
            textRussian,
            textSpanish,
            textThai,
            textTurkish,
            textUkrainian,
            textVietnamese,
        )
}
