/*
 * Holds the runtime section of the remote config as mutable fields, each with a default, most of
 * them integer flags, plus a few derived Boolean views. Clone copies every field into a fresh
 * instance, so a caller can change the copy without touching the source. The derived properties
 * read the fields again on every access, so they follow later writes.
 */
package pellevan.saykit.data

import pellevan.saykit.util.getAsBoolean

class RCRuntimeDTO() {
    var timestamp: Int = 0
    var segment: Int = 0
    var country: String = ""
    var ip: String = ""
    var debug: Int = 0
    var debug_mediation: Int = 0
    var hash: String = ""
    /**
     * Defaults to 1, so a freshly built RCRuntimeDTO() counts as published. RuntimeDto's default
     * published = false writes 0 instead.
     */
    var status: Int = 1
    /**
     * Stored unchanged and handed back by gdprTimestamp. RuntimeDto fills it from its
     * gdprTimestamp argument.
     */
    var gdpr_applicable: Int = 0

    var request_config_timeout: Int = 0
    var consent_ui_admob: Int = 0
    var fps_tag_min_rate: Int = 20
    var fps_tag_min_spikes: Int = 4
    var fps_tag_enabled: Int = 1
    var disable_rc_v2: Int = 0
    var disable_imp_manager: Int = 0
    var disable_cv_manager: Int = 0
    var disable_fb_purchase_manager: Int = 0
    var disable_settings_ping_events: Int = 0
    var disable_firebase_ad_impression: Int = 0
    var fb_purchase_ads_revenue: Int = 1
    var fb_purchase_ads_revenue_session: Int = 0
    var fb_purchase_iap_revenue: Int = 0
    var firebase_ad_impression_full_data: Int = 0
    var vip_expire_at: Int = 0
    var device_power_manager_disabled: Int = 0
    var disable_new_interstitial_ads: Int = 0
    var ads_free_memory_check_enabled: Int = 0
    var ads_free_memory_count: Int = 0

    var disable_say_catalogue_cache: Int = 1
    var show_app_update_popup: Int = 0
    var disable_max_cache: Int = 0
    var waterfall_check: Int = 0
    var max_disable_adapter_key: String = "x4R1e"
    var disable_smart: Int = 0
    var banner_background_work_disabled: Int = 0
    var disable_live_request: Int = 0
    var consent_request_timeout: Int = 10
    /**
     * This is the only Boolean-typed setting. The other on/off settings are Int.
     */
    var disable_ad_overlap_check: Boolean = true
    var disable_interstitial_lost: Int = 0
    /**
     * The only nullable field. It starts as null, and Clone carries null across unchanged.
     */
    var interstitial_lost_interval: Int? = null
    var disable_no_fill_events: Int = 0

    /**
     * Assigns field by field. Every field is Int, Int?, Boolean or String, so the new instance
     * shares no mutable state with this one. A field added to the class but not copied here would
     * keep its default in clones, and RemoteConfig.DeepCopy would lose its value.
     */
    fun Clone() = RCRuntimeDTO().also {
        it.timestamp = timestamp
        it.segment = segment
        it.country = country
        it.ip = ip
        it.debug = debug
        it.debug_mediation = debug_mediation
        it.hash = hash
        it.status = status
        it.gdpr_applicable = gdpr_applicable

        it.request_config_timeout = request_config_timeout
        it.consent_ui_admob = consent_ui_admob
        it.fps_tag_min_rate = fps_tag_min_rate
        it.fps_tag_min_spikes = fps_tag_min_spikes
        it.fps_tag_enabled = fps_tag_enabled
        it.disable_rc_v2 = disable_rc_v2
        it.disable_imp_manager = disable_imp_manager
        it.disable_cv_manager = disable_cv_manager
        it.disable_fb_purchase_manager = disable_fb_purchase_manager
        it.disable_settings_ping_events = disable_settings_ping_events
        it.disable_firebase_ad_impression = disable_firebase_ad_impression
        it.fb_purchase_ads_revenue = fb_purchase_ads_revenue
        it.fb_purchase_ads_revenue_session = fb_purchase_ads_revenue_session
        it.fb_purchase_iap_revenue = fb_purchase_iap_revenue
        it.firebase_ad_impression_full_data = firebase_ad_impression_full_data
        it.vip_expire_at = vip_expire_at
        it.device_power_manager_disabled = device_power_manager_disabled
        it.disable_new_interstitial_ads = disable_new_interstitial_ads
        it.ads_free_memory_check_enabled = ads_free_memory_check_enabled
        it.ads_free_memory_count = ads_free_memory_count

        it.disable_say_catalogue_cache = disable_say_catalogue_cache
        it.show_app_update_popup = show_app_update_popup
        it.disable_max_cache = disable_max_cache
        it.waterfall_check = waterfall_check
        it.max_disable_adapter_key = max_disable_adapter_key
        it.disable_smart = disable_smart
        it.banner_background_work_disabled = banner_background_work_disabled
        it.disable_live_request = disable_live_request
        it.consent_request_timeout = consent_request_timeout
        it.disable_ad_overlap_check = disable_ad_overlap_check
        it.disable_interstitial_lost = disable_interstitial_lost
        it.interstitial_lost_interval = interstitial_lost_interval
        it.disable_no_fill_events = disable_no_fill_events
    }

    /**
     * This and the views below are computed on each read and never cached, so writing a field
     * later changes what they return.
     */
    val debugMode: Boolean
        get() = getAsBoolean(debug)

    val googleConsentEnabled: Boolean
        get() = getAsBoolean(consent_ui_admob)

    /**
     * Uses strict equality: status 1 is published, while 0, 2 or any other value is not.
     */
    val published: Boolean
        get() = status == 1

    val showAppUpdatePopup: Boolean
        get() = getAsBoolean(show_app_update_popup)

    /**
     * Returns gdpr_applicable as is. It mirrors RuntimeDto, which stores its gdprTimestamp
     * argument in that field.
     */
    val gdprTimestamp: Int
        get() {
            return gdpr_applicable
        }
}
