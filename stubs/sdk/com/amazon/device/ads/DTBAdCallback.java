// Stand-in for Amazon APS's DTBAdCallback: the result of DTBAdRequest.loadAd, on the main looper.
package com.amazon.device.ads;

public interface DTBAdCallback {
    void onFailure(AdError error);

    void onSuccess(DTBAdResponse response);
}
