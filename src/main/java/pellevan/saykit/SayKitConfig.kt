package pellevan.saykit

/**
 * The game's SayKit settings, handed over at game start. The defaults are those of an empty JSON
 * object: every flag off and no segment override (-1).
 */
class SayKitConfig(
    val attributionConfigUpdate: Boolean = false,
    val customNotificationRequest: Boolean = false,
    val disableAutoBanner: Boolean = false,
    val disableAutoBannerTimeouts: Boolean = false,
    val disableBanner: Boolean = false,
    val disableInterstitial: Boolean = false,
    val enableSmartInterstitials: Boolean = false,
    /**
     * A value of 0 or more replaces the remote config's analytics segment.
     */
    val overrideAnalyticSegment: Int = -1,
)
