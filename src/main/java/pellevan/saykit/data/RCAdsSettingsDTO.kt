/*
 * A plain mutable holder for the ads settings: placement names and ad unit ids as strings,
 * switches and counts as Ints, and lists of ids and floors. Every field starts at a default (an
 * empty string, 0, an empty list or null), so a fresh instance holds no ids and has every Int at
 * 0. Clone builds a separate copy field by field, and gives it new lists.
 */
package pellevan.saykit.data

/**
 * The ads_settings section of the remote config. Int switches are 0 or 1 flags unless noted, and
 * times are in seconds.
 */
class RCAdsSettingsDTO() {
    /**
     * All the plain String fields default to an empty string rather than null, so readers cannot
     * tell an unset id from an empty one. Only tiktok_id, tiktok_appId and the two ids lists can
     * be null.
     */
    var banner_placement: String = ""
    var interstitial_placement: String = ""
    var rewarded_placement: String = ""
    var bidding_interstitial_placement: String = ""
    var bidding_rewarded_placement: String = ""
    /**
     * A value of 0 or less turns the interstitial watchdog off.
     */
    var watchdog_interstitial: Int = 0
    /**
     * A value of 0 or less turns the rewarded watchdog off.
     */
    var watchdog_rewarded: Int = 0
    var banner_disabled: Int = 0
    var banner_bg_color: String = ""
    /**
     * In dp; a negative value counts as 0.
     */
    var banner_bg_padding: Int = 0
    /**
     * A comma-separated list of event names.
     */
    var ping_events: String = ""
    /**
     * Each *_enabled Int here and below defaults to 0, so a fresh instance has all of them off
     * until a config sets 1.
     */
    var bidding_enabled: Int = 0
    var bidding_fb_enabled: Int = 0
    var bidding_fb_app: String = ""
    var bidding_fb_interstitial: String = ""
    var bidding_fb_rewarded: String = ""
    var bidding_al_enabled: Int = 0
    var bidding_sp_enabled: Int = 0
    var track_waterfall: Int = 0
    var saymed_enabled: Int = 0
    var saymed_banner_id: String = ""
    var saymed_interstitial_id: String = ""
    var saymed_rewarded_id: String = ""
    var maxsdk_enabled: Int = 0
    var maxsdk_key: String = ""
    var maxsdk_banner_id: String = ""
    var maxsdk_native_id: String = ""
    /**
     * Per the rule on maxsdk_interstitial_ids, this single id counts only when that list is null
     * or empty. The same holds for maxsdk_rewarded_id.
     */
    var maxsdk_interstitial_id: String = ""
    /**
     * Null when the config has none; a non-empty list wins over maxsdk_interstitial_id.
     */
    var maxsdk_interstitial_ids: List<String>? = null
    var maxsdk_rewarded_id: String = ""
    /**
     * Null when the config has none; a non-empty list wins over maxsdk_rewarded_id.
     */
    var maxsdk_rewarded_ids: List<String>? = null
    var disabled_networks: String = ""
    var amazon_aps_enabled: Int = 0
    var amazon_aps_app_id: String = ""
    var amazon_aps_banner_slot_id: String = ""
    var amazon_aps_banner_leader_slot_id: String = ""
    var amazon_aps_inter_slot_id: String = ""
    var amazon_aps_rewarded_slot_id: String = ""
    var interstitial_timeout: Int = 0
    var interstitial_timeout_hidden: Int = 0
    var interstitial_noads_hidden: Int = 0
    var interstitial_autoshow_disabled: Int = 0
    var banner_attempts: Int = 0
    var banner_refresh_timeout: Int = 0
    var native_attempts: Int = 0
    var native_refresh_timeout: Int = 0
    var smart_interstitial_delay: Int = 0
    var smart_interstitial_max_sessions: Int = 0
    var native_max_cost: Int = 0
    var native_refresh_min_timeout: Int = 0
    var interstitial_reward_enabled: Int = 0
    /**
     * How many times an interstitial may replace a rewarded between rewarded impressions. 0
     * means no limit, and a negative value means never.
     */
    var interstitial_reward_times: Int = 0
    /**
     * Unlike the ids lists, the four floor lists are never null and default to empty, so Clone
     * copies them without a safe call.
     */
    var maxsdk_interstitial_floor: List<String> = listOf()
    var maxsdk_rewarded_floor: List<String> = listOf()
    var maxsdk_interstitial_floor_extra: List<String> = listOf()
    var maxsdk_rewarded_floor_extra: List<String> = listOf()
    /**
     * These two default to null, not to an empty string like the other ids, so readers must handle
     * null.
     */
    var tiktok_id: String? = null
    var tiktok_appId: String? = null

    /**
     * Copies every field by hand, and each list into a new one, so the copy shares no list with
     * this instance.
     */
    fun Clone() = RCAdsSettingsDTO().also {
        // A field added to the class must also be added here; any field left out keeps its default
        // in the copy.
        it.banner_placement = banner_placement
        it.interstitial_placement = interstitial_placement
        it.rewarded_placement = rewarded_placement
        it.bidding_interstitial_placement = bidding_interstitial_placement
        it.bidding_rewarded_placement = bidding_rewarded_placement
        it.watchdog_interstitial = watchdog_interstitial
        it.watchdog_rewarded = watchdog_rewarded
        it.banner_disabled = banner_disabled
        it.banner_bg_color = banner_bg_color
        it.banner_bg_padding = banner_bg_padding
        it.ping_events = ping_events
        it.bidding_enabled = bidding_enabled
        it.bidding_fb_enabled = bidding_fb_enabled
        it.bidding_fb_app = bidding_fb_app
        it.bidding_fb_interstitial = bidding_fb_interstitial
        it.bidding_fb_rewarded = bidding_fb_rewarded
        it.bidding_al_enabled = bidding_al_enabled
        it.bidding_sp_enabled = bidding_sp_enabled
        it.track_waterfall = track_waterfall
        it.saymed_enabled = saymed_enabled
        it.saymed_banner_id = saymed_banner_id
        it.saymed_interstitial_id = saymed_interstitial_id
        it.saymed_rewarded_id = saymed_rewarded_id
        it.maxsdk_enabled = maxsdk_enabled
        it.maxsdk_key = maxsdk_key
        it.maxsdk_banner_id = maxsdk_banner_id
        it.maxsdk_native_id = maxsdk_native_id
        it.maxsdk_interstitial_id = maxsdk_interstitial_id
        // The ?.toList keeps a null list null, so the copy still tells "no list" apart from an
        // empty list. The rule on which id wins depends on that difference.
        it.maxsdk_interstitial_ids = maxsdk_interstitial_ids?.toList()
        it.maxsdk_rewarded_id = maxsdk_rewarded_id
        it.maxsdk_rewarded_ids = maxsdk_rewarded_ids?.toList()
        it.disabled_networks = disabled_networks
        it.amazon_aps_enabled = amazon_aps_enabled
        it.amazon_aps_app_id = amazon_aps_app_id
        it.amazon_aps_banner_slot_id = amazon_aps_banner_slot_id
        it.amazon_aps_banner_leader_slot_id = amazon_aps_banner_leader_slot_id
        it.amazon_aps_inter_slot_id = amazon_aps_inter_slot_id
        it.amazon_aps_rewarded_slot_id = amazon_aps_rewarded_slot_id
        it.interstitial_timeout = interstitial_timeout
        it.interstitial_timeout_hidden = interstitial_timeout_hidden
        it.interstitial_noads_hidden = interstitial_noads_hidden
        it.interstitial_autoshow_disabled = interstitial_autoshow_disabled
        it.banner_attempts = banner_attempts
        it.banner_refresh_timeout = banner_refresh_timeout
        it.native_attempts = native_attempts
        it.native_refresh_timeout = native_refresh_timeout
        it.smart_interstitial_delay = smart_interstitial_delay
        it.smart_interstitial_max_sessions = smart_interstitial_max_sessions
        it.native_max_cost = native_max_cost
        it.native_refresh_min_timeout = native_refresh_min_timeout
        it.interstitial_reward_enabled = interstitial_reward_enabled
        it.interstitial_reward_times = interstitial_reward_times
        // toList makes a new list even when the source is empty, so the copy and this instance
        // never hold the same list object.
        it.maxsdk_interstitial_floor = maxsdk_interstitial_floor.toList()
        it.maxsdk_rewarded_floor = maxsdk_rewarded_floor.toList()
        it.maxsdk_interstitial_floor_extra = maxsdk_interstitial_floor_extra.toList()
        it.maxsdk_rewarded_floor_extra = maxsdk_rewarded_floor_extra.toList()
        // Strings are immutable, so sharing the same references between copy and original is
        // enough here.
        it.tiktok_id = tiktok_id
        it.tiktok_appId = tiktok_appId
    }
}
