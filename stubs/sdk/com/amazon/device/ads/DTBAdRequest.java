// Stand-in for Amazon APS's DTBAdRequest: a bid request for the sizes set. loadAd -> onSuccess with
// a DTBAdResponse for those sizes, or onFailure (REQUEST_ERROR) before AdRegistration has an app
// key or without sizes. The callback runs on the main looper; events go to
// AdRegistration.standInEvents().
package com.amazon.device.ads;

import android.os.Handler;
import android.os.Looper;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DTBAdRequest {
    private final List<DTBAdSize> sizes = new ArrayList<>();

    public DTBAdRequest() {}

    public void setSizes(DTBAdSize... sizes) {
        this.sizes.clear();
        this.sizes.addAll(Arrays.asList(sizes));
    }

    public void loadAd(DTBAdCallback callback) {
        List<DTBAdSize> asked = new ArrayList<>(sizes);
        AdRegistration.record("DTBAdRequest.loadAd " + asked);
        new Handler(Looper.getMainLooper()).post(() -> {
            String problem = !AdRegistration.isInitialized() ? "APS is not registered (no app key)"
                    : asked.isEmpty() ? "No ad size set" : null;
            if (problem != null) {
                AdRegistration.record("DTBAdRequest.onFailure " + problem);
                callback.onFailure(new AdError(AdError.ErrorCode.REQUEST_ERROR, problem));
            } else {
                AdRegistration.record("DTBAdRequest.onSuccess");
                callback.onSuccess(new DTBAdResponse(asked));
            }
        });
    }
}
