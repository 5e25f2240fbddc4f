package pellevan.saykit.data

/**
 * The settings section of the remote config: user state ping events as a comma-separated list,
 * and the ANR tracker, which runs only when anr_service_enabled is 1.
 */
class RCSettingsDTO() {
    var ping_events: String = ""
    var anr_service_enabled: Int = 0
    /**
     * In seconds. Defaults to the ANR tracker's own default of 10.
     */
    var anr_service_timeout: Int = 10
    /**
     * An AnrType code; 0 matches none, so an ANR is only reported.
     */
    var anr_service_type: Int = 0

    fun Clone() = RCSettingsDTO().also {
        it.ping_events = ping_events
        it.anr_service_enabled = anr_service_enabled
        it.anr_service_timeout = anr_service_timeout
        it.anr_service_type = anr_service_type
    }
}
