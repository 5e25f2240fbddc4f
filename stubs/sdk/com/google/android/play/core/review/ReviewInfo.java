// Stand-in for Google Play in-app review's ReviewInfo: the ticket that requestReviewFlow hands out
// and launchReviewFlow takes.
package com.google.android.play.core.review;

public final class ReviewInfo {
    ReviewInfo() {
    }
}
