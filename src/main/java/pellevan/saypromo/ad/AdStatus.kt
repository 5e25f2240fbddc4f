package pellevan.saypromo.ad

import pellevan.saypromo.SayPromoAdLoadCallback
import pellevan.saypromo.SayPromoAdShowCallback

/**
 * Where one ad is: Empty → Loading → Loaded → Displayed, or Destroyed once it failed, timed out or
 * was closed.
 */
internal sealed class AdStatus

/** source is the placement; bid is the bid response the game gave, if any. */
internal class EmptyState(val id: String, val source: String, val bid: String? = null) : AdStatus()

/** response is set once the bid is parsed, while its files are still downloading. */
internal class LoadingState(
    val request: AdRequest,
    val callback: SayPromoAdLoadCallback,
    val response: PreparedAdResponse?,
) : AdStatus()

internal class LoadedState(val response: PreparedAdResponse, val request: AdRequest) : AdStatus()

internal class DisplayedState(
    val response: PreparedAdResponse,
    val request: AdRequest,
    val callback: SayPromoAdShowCallback,
) : AdStatus()

internal class DestroyedState(val request: AdRequest) : AdStatus()

/** The screens' names for DisplayedState and DestroyedState. */
internal typealias ShowingState = DisplayedState
internal typealias ClosedState = DestroyedState

/** What the ad's screen needs: the loaded request, whose id names the ad's cache folder. */
internal class AdShowParams(
    val controller: LoadController,
    val request: AdRequest,
    val creativeSettings: String?,
    val templateSettings: String?,
)

/**
 * Hands the ad that show() starts a screen for to that screen (AdActivity); guarded by itself.
 */
internal class ShowQueue {
    var current: AdShowParams? = null

    fun onAdClosed() = synchronized(this) { current = null }
}

internal class AdActionHost(val activity: AdActivity)
