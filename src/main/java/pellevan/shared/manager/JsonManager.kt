/*
 * Reads memory and screen from SystemInfo anew on each call and builds a Gson tree from them. The
 * string form serializes that same tree, so both forms always have the same layout and values.
 */
package pellevan.shared.manager

import com.google.gson.JsonElement
import com.google.gson.JsonObject
import pellevan.shared.platform.SystemInfo

/**
 * Writes what SystemInfo reads now as JSON:
 * {"ram":{"free":…,"total":…},"screen":{"width":…,"height":…,"dpi":…}}, memory in bytes.
 */
interface JsonManager {
    fun serializeSystemInfoToJsonElement(): JsonElement
    fun serializeSystemInfoToString(): String

    interface Dependencies {
        val systemInfo: SystemInfo
    }
}

fun JsonManager(dependencies: JsonManager.Dependencies): JsonManager =
    object : JsonManager, JsonManager.Dependencies by dependencies {
        // Both readings are taken before the tree is built, so one call's values come from a
        // single moment; nothing is cached between calls.
        override fun serializeSystemInfoToJsonElement(): JsonElement {
            val ram = systemInfo.calculateRam()
            val screen = systemInfo.calculateScreen()
            return JsonObject().apply {
                add("ram", JsonObject().apply {
                    addProperty("free", ram.free)
                    addProperty("total", ram.total)
                })
                add("screen", JsonObject().apply {
                    addProperty("width", screen.width)
                    addProperty("height", screen.height)
                    addProperty("dpi", screen.dpi)
                })
            }
        }

        // Gson's toString writes compact JSON, with no spaces or line breaks.
        override fun serializeSystemInfoToString(): String = serializeSystemInfoToJsonElement().toString()
    }
