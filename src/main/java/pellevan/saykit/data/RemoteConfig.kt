/*
 * Groups the parsed remote config sections and looks up ad groups and places by name. DeepCopy
 * builds a new instance with new lists. Each element and section comes from its own Clone or copy.
 */
package pellevan.saykit.data

import pellevan.saykit.feature.remote_config.RemoteConfigGameMessage

class RemoteConfig() {
    var ads_places: List<RCAdsPlaceDTO> = listOf()
    var ads_groups: List<RCAdsGroupDTO> = listOf()
    var ads_settings: RCAdsSettingsDTO = RCAdsSettingsDTO()
    var game_messages: List<RemoteConfigGameMessage> = listOf()
    var runtime: RCRuntimeDTO = RCRuntimeDTO()
    var settings: RCSettingsDTO = RCSettingsDTO()
    /**
     * Kept as raw JSON text, starting as an empty object.
     */
    var gameSettingsJson: String = "{}"

    /**
     * Strings are immutable, so only gameSettingsJson keeps the same reference.
     */
    fun DeepCopy() = RemoteConfig().also {
        it.ads_places = ads_places.map { adsPlace -> adsPlace.Clone() }
        it.ads_groups = ads_groups.map { adsGroup -> adsGroup.Clone() }
        it.ads_settings = ads_settings.Clone()
        it.game_messages = game_messages.map { gameMessage -> gameMessage.copy() }
        it.runtime = runtime.Clone()
        it.settings = settings.Clone()
        it.gameSettingsJson = gameSettingsJson
    }

    fun findAdsGroup(group: String): RCAdsGroupDTO? {
        // Scans in list order and returns the first exact match. With duplicate names the earlier
        // entry wins, and no match gives null.
        return ads_groups.find { adsGroup -> adsGroup.group == group }
    }

    fun findAdsPlace(place: String): RCAdsPlaceDTO? {
        return ads_places.find { adsPlace -> adsPlace.place == place }
    }

    fun findDefaultAdsGroup(): RCAdsGroupDTO? {
        // Returns null when no group is named exactly "default".
        return findAdsGroup("default")
    }
}
