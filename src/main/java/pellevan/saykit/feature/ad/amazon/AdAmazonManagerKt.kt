/*
 * Requests Amazon bids for banner, interstitial and rewarded slots and reports each result before
 * handing it back. The factory returns an anonymous AdAmazonManager whose dependency members come
 * by delegation from the passed Dependencies. These members are the loader, the logger and the
 * events tracker. Each load method builds a size for its slot and suspends on adAmazonLoader.load.
 * It then logs and tracks an error or success event and returns the loaded data unchanged, so
 * callers still decide how to react to an error.
 */
@file:JvmName("AdAmazonManagerKt")

package pellevan.saykit.feature.ad.amazon

import com.amazon.device.ads.DTBAdSize

/**
 * Delegation means adAmazonLoader, logger and eventsTracker resolve to the members of the
 * dependencies object passed in.
 */
internal fun AdAmazonManager(dependencies: AdAmazonManager.Dependencies): AdAmazonManager =
    object : AdAmazonManager, AdAmazonManager.Dependencies by dependencies {
        override suspend fun loadBanner(width: Int, height: Int, adId: String): AdAmazonData {
            // Width, height and slot id go straight into the size object with no checks here.
            val dtbAdSize = DTBAdSize(width, height, adId)
            val data = adAmazonLoader.load(dtbAdSize)

            // This is a when statement, not an expression, so a result matching neither branch
            // would be returned without any log or event.
            when (data) {
                is AdAmazonData.Error -> {
                    val adError = data.error
                    logger.logError(
                        "[AdAmazonManager][loadBanner][Error] " +
                        "code=${adError.code}, " +
                        "message=${adError.message}"
                    )
                    // The tracked extra is only the error message; the error code reaches the log
                    // alone.
                    eventsTracker.track(
                        "aps_banner_error",
                        extra = adError.message
                    )
                }

                is AdAmazonData.Success -> {
                    logger.logDebug("[AdAmazonManager][loadBanner][Success]")
                    // On success the bid's impressionUrl becomes the tracked extra.
                    eventsTracker.track(
                        "aps_banner_loaded",
                        extra = data.response.impressionUrl
                    )
                }
            }
            // The same object is returned for both outcomes, so logging and tracking never alter
            // the result.
            return data
        }

        override suspend fun loadInterstitial(adId: String): AdAmazonData {
            // Interstitial requests take no dimensions, only the slot id.
            val dtbAdSize = DTBAdSize.DTBInterstitialAdSize(adId)
            val data = adAmazonLoader.load(dtbAdSize)

            when (data) {
                is AdAmazonData.Error -> {
                    val adError = data.error
                    logger.logError(
                        "[AdAmazonManager][loadInterstitial][Error] " +
                        "code=${adError.code}, " +
                        "message=${adError.message}"
                    )
                    eventsTracker.track(
                        "aps_interstitial_error",
                        extra = adError.message
                    )
                }

                is AdAmazonData.Success -> {
                    logger.logDebug("[AdAmazonManager][loadInterstitial][Success]")
                    eventsTracker.track(
                        "aps_interstitial_loaded",
                        extra = data.response.impressionUrl
                    )
                }
            }
            return data
        }

        override suspend fun loadRewarded(adId: String): AdAmazonData {
            // Rewarded requests always use a fixed 320 by 480 video size; only the slot id comes
            // from the caller.
            val dtbVideo = DTBAdSize.DTBVideo(320, 480, adId)
            val data = adAmazonLoader.load(dtbVideo)

            when (data) {
                is AdAmazonData.Error -> {
                    val adError = data.error
                    logger.logError(
                        "[AdAmazonManager][loadRewarded][Error] " +
                        "code=${adError.code}, " +
                        "message=${adError.message}"
                    )
                    eventsTracker.track(
                        "aps_rewarded_error",
                        extra = adError.message
                    )
                }

                is AdAmazonData.Success -> {
                    logger.logDebug("[AdAmazonManager][loadRewarded][Success]")
                    eventsTracker.track(
                        "aps_rewarded_loaded",
                        extra = data.response.impressionUrl
                    )
                }
            }
            return data
        }
    }
