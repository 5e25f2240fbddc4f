/*
 * Converts remote configuration between JSON text and a RemoteConfig object using Gson.
 * deserializeRemoteConfig builds a default RemoteConfig and hands it to populateRemoteConfig,
 * which merges a payload into an existing instance section by section. List sections are merged by
 * an identity key, the two settings sections are patched field by field through the private
 * populate overloads, runtime is replaced whole, and game_settings is stored as raw JSON text.
 * serializeRemoteConfig writes all seven sections back under the same keys that the merge reads.
 */
package pellevan.saykit

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.google.gson.reflect.TypeToken
import pellevan.saykit.data.RCAdsGroupDTO
import pellevan.saykit.data.RCAdsPlaceDTO
import pellevan.saykit.data.RCAdsSettingsDTO
import pellevan.saykit.data.RCRuntimeDTO
import pellevan.saykit.data.RCSettingsDTO
import pellevan.saykit.data.RemoteConfig
import pellevan.saykit.feature.remote_config.RemoteConfigGameMessage
import pellevan.saykit.unity.JsonUtility
import pellevan.shared.util.trimOrNullIfBlank

/**
 * Holds no state of its own; every change lands in the RemoteConfig passed in.
 */
object JsonManager {
    /**
     * Callers check has(key) first, so get never returns null for a missing key here; Gson's asInt
     * throws on a value it cannot convert, and that exception leaves populateRemoteConfig.
     */
    private fun JsonObject.getAsInt(key: String): Int = get(key).asInt

    /**
     * The declared type is nullable so trimOrNullIfBlank's result can be stored as it stands; only
     * the two tiktok fields use this getter.
     */
    private fun JsonObject.getAsNullableString(key: String): String? = get(key).asString.trimOrNullIfBlank()

    private fun JsonObject.getAsString(key: String): String = get(key).asString


    /**
     * Patches the DTO in place and touches only the keys present, so a payload that carries just
     * watchdog_rewarded changes that one field and keeps every other value from earlier merges or
     * defaults. The compiler picks this overload or the RCSettingsDTO one by the argument's type.
     */
    private fun JsonObject.populate(dto: RCAdsSettingsDTO) {
        if (has("banner_placement")) dto.banner_placement = getAsString("banner_placement")
        if (has("interstitial_placement")) dto.interstitial_placement = getAsString("interstitial_placement")
        if (has("rewarded_placement")) dto.rewarded_placement = getAsString("rewarded_placement")
        if (has("bidding_interstitial_placement")) dto.bidding_interstitial_placement = getAsString("bidding_interstitial_placement")
        if (has("bidding_rewarded_placement")) dto.bidding_rewarded_placement = getAsString("bidding_rewarded_placement")
        if (has("watchdog_interstitial")) dto.watchdog_interstitial = getAsInt("watchdog_interstitial")
        if (has("watchdog_rewarded")) dto.watchdog_rewarded = getAsInt("watchdog_rewarded")
        if (has("banner_disabled")) dto.banner_disabled = getAsInt("banner_disabled")
        if (has("banner_bg_color")) dto.banner_bg_color = getAsString("banner_bg_color")
        if (has("banner_bg_padding")) dto.banner_bg_padding = getAsInt("banner_bg_padding")
        if (has("ping_events")) dto.ping_events = getAsString("ping_events")
        if (has("bidding_enabled")) dto.bidding_enabled = getAsInt("bidding_enabled")
        if (has("bidding_fb_enabled")) dto.bidding_fb_enabled = getAsInt("bidding_fb_enabled")
        if (has("bidding_fb_app")) dto.bidding_fb_app = getAsString("bidding_fb_app")
        if (has("bidding_fb_interstitial")) dto.bidding_fb_interstitial = getAsString("bidding_fb_interstitial")
        if (has("bidding_fb_rewarded")) dto.bidding_fb_rewarded = getAsString("bidding_fb_rewarded")
        if (has("bidding_al_enabled")) dto.bidding_al_enabled = getAsInt("bidding_al_enabled")
        if (has("bidding_sp_enabled")) dto.bidding_sp_enabled = getAsInt("bidding_sp_enabled")
        if (has("track_waterfall")) dto.track_waterfall = getAsInt("track_waterfall")
        if (has("saymed_enabled")) dto.saymed_enabled = getAsInt("saymed_enabled")
        if (has("saymed_banner_id")) dto.saymed_banner_id = getAsString("saymed_banner_id")
        if (has("saymed_interstitial_id")) dto.saymed_interstitial_id = getAsString("saymed_interstitial_id")
        if (has("saymed_rewarded_id")) dto.saymed_rewarded_id = getAsString("saymed_rewarded_id")
        if (has("maxsdk_enabled")) dto.maxsdk_enabled = getAsInt("maxsdk_enabled")
        if (has("maxsdk_key")) dto.maxsdk_key = getAsString("maxsdk_key")
        if (has("maxsdk_banner_id")) dto.maxsdk_banner_id = getAsString("maxsdk_banner_id")
        if (has("maxsdk_native_id")) dto.maxsdk_native_id = getAsString("maxsdk_native_id")
        if (has("maxsdk_interstitial_id")) dto.maxsdk_interstitial_id = getAsString("maxsdk_interstitial_id")
        // List fields are replaced whole, not merged entry by entry: a received one-element list
        // drops all the earlier ids.
        if (has("maxsdk_interstitial_ids")) dto.maxsdk_interstitial_ids = JsonUtility.fromJsonElement<List<String>>(get("maxsdk_interstitial_ids"))
        if (has("maxsdk_rewarded_id")) dto.maxsdk_rewarded_id = getAsString("maxsdk_rewarded_id")
        if (has("maxsdk_rewarded_ids")) dto.maxsdk_rewarded_ids = JsonUtility.fromJsonElement<List<String>>(get("maxsdk_rewarded_ids"))
        if (has("disabled_networks")) dto.disabled_networks = getAsString("disabled_networks")
        if (has("amazon_aps_enabled")) dto.amazon_aps_enabled = getAsInt("amazon_aps_enabled")
        if (has("amazon_aps_app_id")) dto.amazon_aps_app_id = getAsString("amazon_aps_app_id")
        if (has("amazon_aps_banner_slot_id")) dto.amazon_aps_banner_slot_id = getAsString("amazon_aps_banner_slot_id")
        if (has("amazon_aps_banner_leader_slot_id")) dto.amazon_aps_banner_leader_slot_id = getAsString("amazon_aps_banner_leader_slot_id")
        if (has("amazon_aps_inter_slot_id")) dto.amazon_aps_inter_slot_id = getAsString("amazon_aps_inter_slot_id")
        if (has("amazon_aps_rewarded_slot_id")) dto.amazon_aps_rewarded_slot_id = getAsString("amazon_aps_rewarded_slot_id")
        if (has("interstitial_timeout")) dto.interstitial_timeout = getAsInt("interstitial_timeout")
        if (has("interstitial_timeout_hidden")) dto.interstitial_timeout_hidden = getAsInt("interstitial_timeout_hidden")
        if (has("interstitial_noads_hidden")) dto.interstitial_noads_hidden = getAsInt("interstitial_noads_hidden")
        if (has("interstitial_autoshow_disabled")) dto.interstitial_autoshow_disabled = getAsInt("interstitial_autoshow_disabled")
        if (has("banner_attempts")) dto.banner_attempts = getAsInt("banner_attempts")
        if (has("banner_refresh_timeout")) dto.banner_refresh_timeout = getAsInt("banner_refresh_timeout")
        if (has("native_attempts")) dto.native_attempts = getAsInt("native_attempts")
        if (has("native_refresh_timeout")) dto.native_refresh_timeout = getAsInt("native_refresh_timeout")
        if (has("smart_interstitial_delay")) dto.smart_interstitial_delay = getAsInt("smart_interstitial_delay")
        if (has("smart_interstitial_max_sessions")) dto.smart_interstitial_max_sessions = getAsInt("smart_interstitial_max_sessions")
        if (has("native_max_cost")) dto.native_max_cost = getAsInt("native_max_cost")
        if (has("native_refresh_min_timeout")) dto.native_refresh_min_timeout = getAsInt("native_refresh_min_timeout")
        if (has("interstitial_reward_enabled")) dto.interstitial_reward_enabled = getAsInt("interstitial_reward_enabled")
        if (has("interstitial_reward_times")) dto.interstitial_reward_times = getAsInt("interstitial_reward_times")
        if (has("maxsdk_interstitial_floor")) dto.maxsdk_interstitial_floor = JsonUtility.fromJsonElement<List<String>>(get("maxsdk_interstitial_floor"))
        if (has("maxsdk_rewarded_floor")) dto.maxsdk_rewarded_floor = JsonUtility.fromJsonElement<List<String>>(get("maxsdk_rewarded_floor"))
        if (has("maxsdk_interstitial_floor_extra")) dto.maxsdk_interstitial_floor_extra = JsonUtility.fromJsonElement<List<String>>(get("maxsdk_interstitial_floor_extra"))
        if (has("maxsdk_rewarded_floor_extra")) dto.maxsdk_rewarded_floor_extra = JsonUtility.fromJsonElement<List<String>>(get("maxsdk_rewarded_floor_extra"))
        // Unlike the other string fields, these two may end up null.
        if (has("tiktok_id")) dto.tiktok_id = getAsNullableString("tiktok_id")
        if (has("tiktok_appId")) dto.tiktok_appId = getAsNullableString("tiktok_appId")
    }

    /**
     * ping_events here is a separate field from the one in ads_settings; a payload sets each only
     * through its own section.
     */
    private fun JsonObject.populate(dto: RCSettingsDTO) {
        if (has("ping_events")) dto.ping_events = getAsString("ping_events")
        if (has("anr_service_enabled")) dto.anr_service_enabled = getAsInt("anr_service_enabled")
        if (has("anr_service_timeout")) dto.anr_service_timeout = getAsInt("anr_service_timeout")
        if (has("anr_service_type")) dto.anr_service_type = getAsInt("anr_service_type")
    }


    /**
     * Sections missing from the JSON keep the defaults of a freshly constructed RemoteConfig.
     */
    fun deserializeRemoteConfig(json: String): RemoteConfig {
        val remoteConfig = RemoteConfig()
        populateRemoteConfig(remoteConfig, json)
        return remoteConfig
    }

    // Received list entries replace existing ones with the same place / group / key.
    fun populateRemoteConfig(remoteConfig: RemoteConfig, json: String) {
        // Parsing throws before anything is changed if the text is malformed or not a JSON object.
        // Sections are then applied in order, so an exception in a later section leaves the
        // earlier ones already applied.
        val jsonObject = JsonParser.parseString(json).asJsonObject
        if (jsonObject.has("ads_places")) {
            // The merge works on a copy and assigns it back at the end. Example: existing places
            // A, B and received B2, C with B2.place equal to B.place gives A after the removals,
            // then A, B2, C. Replaced entries move to the end, and two received entries with the
            // same place are both kept, because removals only touch the existing entries.
            val existingList = remoteConfig.ads_places.toMutableList()
            val receivedList = JsonUtility.fromJsonElement<List<RCAdsPlaceDTO>>(jsonObject.get("ads_places"))
            receivedList.forEach { received ->
                existingList.removeAll { it.place == received.place }
            }
            existingList.addAll(receivedList)
            remoteConfig.ads_places = existingList
        }
        if (jsonObject.has("ads_groups")) {
            // Same merge rule as ads_places, matched on group.
            val existingList = remoteConfig.ads_groups.toMutableList()
            val receivedList = JsonUtility.fromJsonElement<List<RCAdsGroupDTO>>(jsonObject.get("ads_groups"))
            receivedList.forEach { received ->
                existingList.removeAll { it.group == received.group }
            }
            existingList.addAll(receivedList)
            remoteConfig.ads_groups = existingList
        }
        if (jsonObject.has("ads_settings")) {
            // Mutates the existing ads_settings object rather than replacing it; getAsJsonObject
            // throws if the value is not a JSON object.
            jsonObject.getAsJsonObject("ads_settings").populate(remoteConfig.ads_settings)
        }
        if (jsonObject.has("game_messages")) {
            // Same merge rule again, matched on key.
            val existingList = remoteConfig.game_messages.toMutableList()
            val receivedList = JsonUtility.fromJsonElement<List<RemoteConfigGameMessage>>(jsonObject.get("game_messages"))
            receivedList.forEach { received ->
                existingList.removeAll { it.key == received.key }
            }
            existingList.addAll(receivedList)
            remoteConfig.game_messages = existingList
        }
        if (jsonObject.has("runtime")) {
            // Replaced outright, so runtime values from earlier payloads are not kept; fields
            // absent from this payload take whatever JsonUtility produces for them.
            remoteConfig.runtime = JsonUtility.fromJsonElement<RCRuntimeDTO>(jsonObject.get("runtime"))
        }
        if (jsonObject.has("settings")) {
            // Patched in place like ads_settings, so absent keys keep earlier values.
            jsonObject.getAsJsonObject("settings").populate(remoteConfig.settings)
        }
        if (jsonObject.has("game_settings")) {
            // toString keeps the element as compact JSON text of any JSON type, leaving its
            // interpretation to whoever reads gameSettingsJson.
            remoteConfig.gameSettingsJson = jsonObject.get("game_settings").toString()
        }
    }

    /**
     * Every section is written even when empty or at its defaults, so feeding the output to
     * populateRemoteConfig sends every section and replaces runtime wholesale.
     */
    fun serializeRemoteConfig(remoteConfig: RemoteConfig): String {
        val jsonObject = JsonObject()
        // The anonymous TypeToken subclasses capture the full generic type, so Gson knows the
        // element type of each list despite type erasure.
        jsonObject.add("ads_places", JsonUtility.serializeJsonElement(remoteConfig.ads_places, object : TypeToken<List<RCAdsPlaceDTO>>() {}.type))
        jsonObject.add("ads_groups", JsonUtility.serializeJsonElement(remoteConfig.ads_groups, object : TypeToken<List<RCAdsGroupDTO>>() {}.type))
        jsonObject.add("ads_settings", JsonUtility.serializeJsonElement(remoteConfig.ads_settings, object : TypeToken<RCAdsSettingsDTO>() {}.type))
        jsonObject.add("game_messages", JsonUtility.serializeJsonElement(remoteConfig.game_messages, object : TypeToken<List<RemoteConfigGameMessage>>() {}.type))
        jsonObject.add("runtime", JsonUtility.serializeJsonElement(remoteConfig.runtime, object : TypeToken<RCRuntimeDTO>() {}.type))
        jsonObject.add("settings", JsonUtility.serializeJsonElement(remoteConfig.settings, object : TypeToken<RCSettingsDTO>() {}.type))
        // The stored text is parsed back into a tree so it is embedded as JSON structure rather
        // than as one quoted string; text that fails to parse makes this method throw.
        jsonObject.add("game_settings", JsonParser.parseString(remoteConfig.gameSettingsJson))
        // Gson's JsonObject.toString emits compact JSON with no extra whitespace.
        return jsonObject.toString()
    }
}
