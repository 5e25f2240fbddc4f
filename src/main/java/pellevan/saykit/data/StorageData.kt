package pellevan.saykit.data

import pellevan.saykit.SayKitLanguage

/**
 * Contents of storage.json. The maps are keyed by ads group: the end of the group's current
 * period in seconds, and the impressions counted in it. A null language means none was chosen
 * over the system one.
 */
internal class StorageData() {
    var adsGroupPeriodEnds: Map<String, Int> = mapOf()
    var adsGroupPeriodImpressions: Map<String, Int> = mapOf()
    var consetWasGranted: Boolean = false
    var idfv: String? = null
    var isPremium: Boolean = false
    var isSmartUser: Boolean = false
    var overriddenSystemLanguage: SayKitLanguage? = null
    var playerId: String? = null
    var rateAppPopupWasShowed: Boolean = false
}
