package pellevan.saykit.feature.purchase.checker

import java.util.concurrent.CancellationException
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.withContext
import okhttp3.HttpUrl
import pellevan.saykit.SayKitInAppProductCallback
import pellevan.saykit.domain.AttributionManager
import pellevan.saykit.domain.FBPurchaseManager
import pellevan.saykit.util.addQueryParameter
import pellevan.saykit.util.putQuery

internal fun PurchaseChecker(dependencies: PurchaseChecker.Dependencies): PurchaseChecker =
    PurchaseCheckerImpl(dependencies)

/**
 * Every failure is logged and reported, and reads as an unconfirmed purchase, except coroutine
 * cancellation.
 */
private class PurchaseCheckerImpl(
    dependencies: PurchaseChecker.Dependencies
) :
    PurchaseChecker,
    PurchaseChecker.Dependencies by dependencies
{
    // A JSON that cannot be read is reported as not confirmed. The callback runs on the work
    // context, like other calls into the game.
    override suspend fun check(requestJson: String, callback: SayKitInAppProductCallback) {
        val requestDto = try {
            jsonParser.deserializePurchaseCheckerRequestDto(requestJson)
        } catch (throwable: Throwable) {
            logError("[PurchaseChecker][deserializeRequest]", throwable)
            null
        }
        val success = requestDto?.let { check(it).success } ?: false
        withContext(coroutineContexts.work) {
            callback.onInAppProduct(success)
        }
    }

    // A confirmed purchase also sends the live updates purchase ping, the Facebook purchase (as the
    // remote config allows) and, with the server's Adjust token, the Adjust revenue event.
    override suspend fun check(requestDto: PurchaseCheckerRequestDto): PurchaseCheckerResponseDto {
        val url = createUrl()
        logger.logDebug("[PurchaseChecker][check] url=$url, request=$requestDto")
        val response = try {
            val requestJson = jsonParser.serializePurchaseCheckerRequestDto(requestDto)
            val responseJson = withContext(coroutineContexts.work) {
                networkClient.requestString(url, TIMEOUT, requestJson)
            }
            logger.logDebug("[PurchaseChecker][check] json=$responseJson")
            jsonParser.deserializePurchaseCheckerResponseDto(responseJson)
        } catch (exception: CancellationException) {
            throw exception
        } catch (throwable: Throwable) {
            logError("[PurchaseChecker][check]", throwable)
            PurchaseCheckerResponseDto()
        }
        logger.logDebug("[PurchaseChecker][check] response=$response")
        if (response.success) {
            liveUpdatesManager.inAppPurchase()
            FBPurchaseManager.TrackPurchase(requestDto.price, requestDto.currency.orEmpty())
            response.adjustIapToken?.let {
                AttributionManager.trackInAppEvent(it, requestDto.price, requestDto.currency.orEmpty(), requestDto.transactionId.orEmpty())
            }
        }
        return response
    }

    private fun createUrl(): HttpUrl = HttpUrl.Builder()
        .scheme("https")
        .host("live.api.example")
        .addPathSegment("live")
        .addPathSegment("purchase")
        .addQueryParameter("appKey", appKey.value)
        .addQueryParameter("idfa", advertisingId.value)
        .addQueryParameter("idfv", deviceId.value)
        .addQueryParameter("saykit", sdkInfo.code)
        .addQueryParameter("ts", currentDuration.value.inWholeSeconds)
        .addQueryParameter("version", appInfo.version.name)
        .putQuery("client_time", currentDateTime.valueWithTimezone)
        .putQuery("edid", experimentDeviceId.value)
        .build()

    // Reports to the logger, an "sk_exception" event and Crashlytics.
    private fun logError(message: String, throwable: Throwable) {
        logger.logError(message, throwable)
        eventsTracker.track(
            "sk_exception",
            extra = message,
            extra2 = throwable.message,
        )
        firebaseCrashlyticsWrapper.recordException(throwable)
    }
}

private val TIMEOUT = 5.seconds
