/*
 * Serializes and deserializes a fixed set of SDK data types with Gson. Each public method is a
 * one-liner over two private inline reified helpers, which build a TypeToken for the concrete type
 * so Gson receives the full type, including any generic parameters, rather than only the runtime
 * class. No exceptions are caught here, so anything Gson throws on malformed text reaches the
 * caller.
 */
package pellevan.saykit.common

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import pellevan.saykit.data.ImpressionData
import pellevan.saykit.data.StorageData
import pellevan.saykit.feature.live_updates.LiveUpdatesData
import pellevan.saykit.feature.live_updates.LiveUpdatesResponse
import pellevan.saykit.feature.purchase.checker.PurchaseCheckerRequestDto
import pellevan.saykit.feature.purchase.checker.PurchaseCheckerResponseDto

internal interface JsonParser {
    fun serializeImpressionData(impressionData: ImpressionData): String
    fun serializeLiveUpdatesData(liveUpdatesData: LiveUpdatesData): String
    fun serializePurchaseCheckerRequestDto(dto: PurchaseCheckerRequestDto): String
    fun serializeStorageData(storageData: StorageData): String

    fun deserializeImpressionData(json: String): ImpressionData
    fun deserializeLiveUpdatesData(json: String): LiveUpdatesData
    fun deserializeLiveUpdatesResponse(json: String): LiveUpdatesResponse
    fun deserializePurchaseCheckerRequestDto(json: String): PurchaseCheckerRequestDto
    fun deserializePurchaseCheckerResponseDto(json: String): PurchaseCheckerResponseDto
    fun deserializeStorageData(json: String): StorageData

    interface Dependencies {
        /**
         * All conversions share this one Gson instance, so its configuration applies to every type
         * handled here.
         */
        val gson: Gson
    }
}

internal fun JsonParser(dependencies: JsonParser.Dependencies): JsonParser =
    object : JsonParser, JsonParser.Dependencies by dependencies {
        override fun serializeImpressionData(impressionData: ImpressionData): String =
            toJson(impressionData)

        override fun serializeLiveUpdatesData(liveUpdatesData: LiveUpdatesData): String =
            toJson(liveUpdatesData)

        override fun serializePurchaseCheckerRequestDto(dto: PurchaseCheckerRequestDto): String =
            toJson(dto)

        override fun serializeStorageData(storageData: StorageData): String =
            toJson(storageData)

        override fun deserializeImpressionData(json: String): ImpressionData =
            fromJson(json)

        override fun deserializeLiveUpdatesData(json: String): LiveUpdatesData =
            fromJson(json)

        override fun deserializeLiveUpdatesResponse(json: String): LiveUpdatesResponse =
            fromJson(json)

        override fun deserializePurchaseCheckerRequestDto(json: String): PurchaseCheckerRequestDto =
            fromJson(json)

        override fun deserializePurchaseCheckerResponseDto(json: String): PurchaseCheckerResponseDto =
            fromJson(json)

        override fun deserializeStorageData(json: String): StorageData =
            fromJson(json)

        // The anonymous TypeToken subclass captures T at each inlined call site; for
        // serializeStorageData, for example, it yields the StorageData type.
        private inline fun <reified T> toJson(any: T): String =
            gson.toJson(any, object : TypeToken<T>() {}.type)

        // T is inferred from the caller's declared return type, so deserializeStorageData parses
        // into StorageData with no explicit type argument.
        private inline fun <reified T> fromJson(json: String): T =
            gson.fromJson(json, object : TypeToken<T>() {}.type)
    }
