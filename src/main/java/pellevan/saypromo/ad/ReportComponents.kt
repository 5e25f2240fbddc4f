package pellevan.saypromo.ad

import pellevan.shared.manager.AdvertisingIdManager

/**
 * Components used for reporting, including the debug switch and the advertising ID.
 */
internal interface ReportComponents {
    val debugSwitch: DebugSwitch

    val advertisingIdManager: AdvertisingIdManager

    val creativeRepository: CreativeRepository

    val bidRequestService: BidRequestService

    val bidResponseParser: Marker
}
