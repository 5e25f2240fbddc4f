package pellevan.saykit.data

/**
 * One entry of the remote config's ads_groups: the skip rules shared by the places of a group.
 * Times are in seconds, and a value of 0 turns off force_impression_every and the skip period.
 */
class RCAdsGroupDTO() {
    var group: String = ""
    /**
     * An EInterstitialPopupType id; 0 is Disabled.
     */
    var show_popup: Int = 0
    var skip_after_first_app_start: Int = 0
    var skip_after_start: Int = 0
    var skip_after_interstitial: Int = 0
    var skip_after_rewarded: Int = 0
    var force_impression_every: Int = 0
    var skip_period_duration: Int = 0
    var skip_period_limit: Int = 0
    var smart: Int = 0

    fun Clone() = RCAdsGroupDTO().also {
        it.group = group
        it.show_popup = show_popup
        it.skip_after_first_app_start = skip_after_first_app_start
        it.skip_after_start = skip_after_start
        it.skip_after_interstitial = skip_after_interstitial
        it.skip_after_rewarded = skip_after_rewarded
        it.force_impression_every = force_impression_every
        it.skip_period_duration = skip_period_duration
        it.skip_period_limit = skip_period_limit
        it.smart = smart
    }
}
