// Stand-in for AppLovin MAX's MaxNativeAdView: the view a native ad is rendered into. The stand-in
// does not inflate the binder's layout (it has no XML); it keeps the binder and the ad rendered
// into it. The impression comes when a rendered view is attached to a window: the loader's
// onAdRevenuePaid (revenue 0 unless a test sets it).
package com.applovin.mediation.nativeAds;

import android.content.Context;
import android.widget.FrameLayout;
import com.applovin.impl.AdLoads;

public class MaxNativeAdView extends FrameLayout {
    private final MaxNativeAdViewBinder binder;
    /** Set by MaxNativeAdLoader when an ad is rendered here; runs once, on the impression. */
    Runnable pendingImpression;

    public MaxNativeAdView(MaxNativeAdViewBinder binder, Context context) {
        super(context);
        this.binder = binder;
    }

    /** Stand-in accessor for tests: the binder this view was made with. */
    public MaxNativeAdViewBinder getBinder() { return binder; }

    void render(Runnable impression) {
        pendingImpression = impression;
        if (isAttachedToWindow()) impress();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (pendingImpression != null) AdLoads.post(this::impress);
    }

    private void impress() {
        Runnable r = pendingImpression;
        pendingImpression = null;
        if (r != null) r.run();
    }
}
