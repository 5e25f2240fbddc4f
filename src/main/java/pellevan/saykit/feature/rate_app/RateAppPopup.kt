/*
 * Shows Google Play's in-app review by wrapping the Play Core task callbacks in cancellable
 * coroutines: show creates a review manager, requests review info, waits for the game activity,
 * then launches the review flow. Any task failure is rethrown from show; otherwise it always
 * returns Success, so this implementation never yields NoImplementation.
 */
package pellevan.saykit.feature.rate_app

import android.app.Activity
import android.content.Context
import com.google.android.play.core.review.ReviewInfo
import com.google.android.play.core.review.ReviewManager
import com.google.android.play.core.review.ReviewManagerFactory
import kotlinx.coroutines.suspendCancellableCoroutine
import pellevan.saykit.common.GameActivity
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

internal fun RateAppPopup(dependencies: RateAppPopup.Dependencies): RateAppPopup = object : RateAppPopup, RateAppPopup.Dependencies by dependencies {

    // Suspends until the request task completes, resuming with its ReviewInfo or throwing its
    // exception.
    private suspend fun ReviewManager.loadReviewInfo(): ReviewInfo = suspendCancellableCoroutine { continuation ->
        requestReviewFlow().apply {
            addOnFailureListener { continuation.resumeWithException(it) }
            addOnSuccessListener { continuation.resume(it) }
        }
    }

    private suspend fun ReviewManager.showReview(activity: Activity, reviewInfo: ReviewInfo) {
        return suspendCancellableCoroutine { continuation ->
            launchReviewFlow(activity, reviewInfo).apply {
                addOnFailureListener { continuation.resumeWithException(it) }
                addOnSuccessListener { continuation.resume(Unit) }
            }
        }
    }

    override suspend fun show(): RateAppPopup.Result {
        val reviewManager = ReviewManagerFactory.create(context)

        val reviewInfo = reviewManager.loadReviewInfo()

        // Review info is loaded first, so the wait for the activity starts only after that request
        // succeeds.
        val activity = gameActivity.waitActivityCreated()

        reviewManager.showReview(activity = activity, reviewInfo = reviewInfo)

        return RateAppPopup.Result.Success()
    }
}

/**
 * Google Play's in-app review, shown over the game activity.
 */
internal interface RateAppPopup {
    suspend fun show(): Result

    sealed interface Result {
        class NoImplementation : Result
        class Success : Result
    }

    interface Dependencies {
        val context: Context
        val gameActivity: GameActivity
    }
}
