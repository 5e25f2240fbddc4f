package pellevan.saypromo.ad

import pellevan.shared.manager.AdvertisingIdManager

/**
 * AdDataLoader's: what requests a bid and turns it into a PreparedAdResponse.
 */
internal interface LoadDependencies {
    val debugSwitch: DebugSwitch

    val advertisingIdManager: AdvertisingIdManager

    val creativeRepository: CreativeRepository

    val bidRequestService: BidRequestService

    val bidResponseParser: Marker
}
