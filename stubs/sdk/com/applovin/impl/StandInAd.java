// Part of the AppLovin MAX stand-in: the MaxAd a stand-in load delivers. The stand-in serves the ad
// itself (network "AppLovin"), so its waterfall has one loaded response; latencies are the measured
// time between loadAd and the callback. Its revenue is 0 unless a test sets revenue.
package com.applovin.impl;

import android.os.Bundle;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdWaterfallInfo;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxMediatedNetworkInfo;
import com.applovin.mediation.MaxNetworkResponseInfo;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public final class StandInAd implements MaxAd, MaxAdWaterfallInfo, MaxNetworkResponseInfo, MaxMediatedNetworkInfo {
    private static final String NETWORK = "AppLovin";
    private static final AtomicInteger COUNTER = new AtomicInteger();

    /** TEST HOOK: the revenue (USD) that ads loaded from now on report; 0 by default. */
    public static volatile double revenue = 0.0;

    private final MaxAdFormat format;
    private final String adUnitId;
    private final String creativeId;
    private final long latencyMillis;
    private final double adRevenue = revenue;

    public StandInAd(MaxAdFormat format, String adUnitId, long latencyMillis) {
        this.format = format;
        this.adUnitId = adUnitId;
        this.latencyMillis = latencyMillis;
        this.creativeId = "standin-" + COUNTER.incrementAndGet();
    }

    // MaxAd
    @Override public MaxAdFormat getFormat() { return format; }
    @Override public String getAdUnitId() { return adUnitId; }
    @Override public String getNetworkName() { return NETWORK; }
    @Override public String getNetworkPlacement() { return adUnitId; }
    @Override public String getPlacement() { return null; }
    @Override public String getCreativeId() { return creativeId; }
    @Override public double getRevenue() { return adRevenue; }
    @Override public long getRequestLatencyMillis() { return latencyMillis; }
    @Override public MaxAdWaterfallInfo getWaterfall() { return this; }

    // MaxAdWaterfallInfo (getLatencyMillis is shared with the response)
    @Override public long getLatencyMillis() { return latencyMillis; }
    @Override public List<MaxNetworkResponseInfo> getNetworkResponses() { return Collections.singletonList(this); }

    // MaxNetworkResponseInfo
    @Override public AdLoadState getAdLoadState() { return AdLoadState.AD_LOADED; }
    @Override public MaxMediatedNetworkInfo getMediatedNetwork() { return this; }
    @Override public Bundle getCredentials() { return new Bundle(); }
    @Override public boolean isBidding() { return false; }
    @Override public MaxError getError() { return null; }

    // MaxMediatedNetworkInfo
    @Override public String getName() { return NETWORK; }

    @Override
    public String toString() {
        return "MaxAd{format=" + format.getLabel() + ", adUnitId=" + adUnitId + ", creativeId=" + creativeId + "}";
    }
}
