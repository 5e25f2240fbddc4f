/*
 * Converts between JSON text and the objects used across the bridge: bundles, SayKit config and
 * stack traces are parsed in, while localization results and runtime device info are written out
 * as JSON strings. Two libraries share the work: org.json's JSONObject drives Bundle conversion,
 * and Gson handles everything else. The private get and opt helpers supply defaults for absent
 * keys. Only deserializeBundle turns malformed input into null; the other parsers throw on bad
 * JSON or unexpected element types.
 */
package pellevan.bridge.unity.manager

import android.os.Bundle
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import org.json.JSONObject
import pellevan.saykit.SayKitConfig
import pellevan.saykit.SayKitLocalization

internal object JsonManager {

    /**
     * The class and method keys are required; file and line are optional and fall back to null and
     * 0.
     */
    private fun deserializeStackTraceElement(jsonObject: JsonObject): StackTraceElement {
        return StackTraceElement(
            getString(jsonObject, "class"),
            getString(jsonObject, "method"),
            optString(jsonObject, "file"),
            optInt(jsonObject, "line"),
        )
    }

    // Converts a JSON object into a Bundle, recursing into nested objects; unsupported value types are skipped
    private fun getAsBundle(json: JSONObject): Bundle {
        val bundle = Bundle()
        val iterator = json.keys()
        while (iterator.hasNext()) {
            val key = iterator.next()
            // Arrays arrive as JSONArray and JSON nulls as JSONObject.NULL, so neither matches a
            // branch. For example, {"a":[1],"b":null,"c":2} yields a Bundle holding only c as an
            // Int.
            when (val value = json.get(key)) {
                is Boolean -> bundle.putBoolean(key, value)
                is Byte -> bundle.putByte(key, value)
                is Double -> bundle.putDouble(key, value)
                is Float -> bundle.putFloat(key, value)
                is Int -> bundle.putInt(key, value)
                is JSONObject -> bundle.putBundle(key, getAsBundle(value))
                is Long -> bundle.putLong(key, value)
                is Short -> bundle.putShort(key, value)
                is String -> bundle.putString(key, value)
            }
        }
        return bundle
    }

    private fun getString(jsonObject: JsonObject, key: String): String {
        // An absent key makes get return null, so asString fails with a NullPointerException
        // instead of returning a default.
        return jsonObject.get(key).asString
    }

    private fun optBoolean(jsonObject: JsonObject, key: String, default: Boolean = false): Boolean {
        // A key present with a JSON null value returns JsonNull rather than Kotlin null, so the
        // default is bypassed and asBoolean throws; optInt and optString behave the same way.
        val element = jsonObject.get(key) ?: return default
        return element.asBoolean
    }

    private fun optInt(jsonObject: JsonObject, key: String, default: Int = 0): Int {
        val element = jsonObject.get(key) ?: return default
        return element.asInt
    }

    private fun optString(jsonObject: JsonObject, key: String, default: String? = null): String? {
        val element = jsonObject.get(key) ?: return default
        return element.asString
    }

    fun deserializeBundle(json: String): Bundle? {
        // Any failure, including input that is not a JSON object, is turned into null rather than
        // propagated.
        return runCatching {
            getAsBundle(JSONObject(json))
        }.getOrNull()
    }

    fun deserializeSayKitConfig(json: String): SayKitConfig {
        // The parsed object shadows the string parameter. Every absent flag becomes false and the
        // segment becomes -1, so {"disableBanner":true} gives disableBanner true, all other flags
        // false and overrideAnalyticSegment -1.
        val json = JsonParser.parseString(json).asJsonObject
        return SayKitConfig(
            attributionConfigUpdate = optBoolean(json, "attributionConfigUpdate"),
            customNotificationRequest = optBoolean(json, "customNotificationRequest"),
            disableAutoBanner = optBoolean(json, "disableAutoBanner"),
            disableAutoBannerTimeouts = optBoolean(json, "disableAutoBannerTimeouts"),
            disableBanner = optBoolean(json, "disableBanner"),
            disableInterstitial = optBoolean(json, "disableInterstitial"),
            enableSmartInterstitials = optBoolean(json, "enableSmartInterstitials"),
            overrideAnalyticSegment = optInt(json, "overrideAnalyticSegment", -1),
        )
    }

    fun deserializeStackTrace(json: String): Array<StackTraceElement> {
        // The input must be a JSON array of objects; each element maps, in order, to one
        // StackTraceElement, and any non-object element throws.
        return JsonParser.parseString(json).asJsonArray
            .map { deserializeStackTraceElement(it.asJsonObject) }
            .toTypedArray()
    }

    fun serializeLocalization(sayKitLocalization: SayKitLocalization): String {
        // All three variants produce the same two-key shape. isDefault is true only for Default,
        // and NotFound writes its key into the text field.
        return when (sayKitLocalization) {
            is SayKitLocalization.Default -> {
                val json = JsonObject()
                json.addProperty("isDefault", true)
                json.addProperty("text", sayKitLocalization.text)
                json.toString()
            }

            is SayKitLocalization.NotFound -> {
                val json = JsonObject()
                json.addProperty("isDefault", false)
                json.addProperty("text", sayKitLocalization.key)
                json.toString()
            }

            is SayKitLocalization.Translated -> {
                val json = JsonObject()
                json.addProperty("isDefault", false)
                json.addProperty("text", sayKitLocalization.text)
                json.toString()
            }
        }
    }

    fun serializeRuntimeInfo(
        advertisingId: String,
        appVersion: String,
        deviceId: String,
        deviceModel: String,
        deviceOs: String,
        language: String,
    ): String {
        // Output names differ from the parameter names: advertisingId is written as idfa, deviceId
        // as idfv and appVersion as version.
        val json = JsonObject()
        json.addProperty("deviceModel", deviceModel)
        json.addProperty("deviceOs", deviceOs)
        json.addProperty("idfa", advertisingId)
        json.addProperty("idfv", deviceId)
        json.addProperty("language", language)
        json.addProperty("version", appVersion)
        return json.toString()
    }
}
