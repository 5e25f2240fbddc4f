// Stand-in for Google Play in-app review's ReviewManagerFactory. The Play Store is not rebuilt: the
// manager's requestReviewFlow completes with a ReviewInfo, and launchReviewFlow (where the Play Store
// would show its dialog) completes after recording that it was asked, in
// ReviewManagerFactory.launchedReviewFlows. Both tasks complete on the main looper.
package com.google.android.play.core.review;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class ReviewManagerFactory {

    /** One launchReviewFlow call: the activity it was given and the review info it used. */
    public static final class LaunchedReviewFlow {
        public final Activity activity;
        public final ReviewInfo reviewInfo;

        LaunchedReviewFlow(Activity activity, ReviewInfo reviewInfo) {
            this.activity = activity;
            this.reviewInfo = reviewInfo;
        }
    }

    public static final List<LaunchedReviewFlow> launchedReviewFlows = Collections.synchronizedList(new ArrayList<>());

    private ReviewManagerFactory() {
    }

    public static ReviewManager create(Context context) {
        return new ReviewManager() {
            @Override
            public Task<ReviewInfo> requestReviewFlow() {
                TaskCompletionSource<ReviewInfo> source = new TaskCompletionSource<>();
                new Handler(Looper.getMainLooper()).post(() -> source.setResult(new ReviewInfo()));
                return source.getTask();
            }

            @Override
            public Task<Void> launchReviewFlow(Activity activity, ReviewInfo reviewInfo) {
                TaskCompletionSource<Void> source = new TaskCompletionSource<>();
                new Handler(Looper.getMainLooper()).post(() -> {
                    launchedReviewFlows.add(new LaunchedReviewFlow(activity, reviewInfo));
                    source.setResult(null);
                });
                return source.getTask();
            }
        };
    }
}
