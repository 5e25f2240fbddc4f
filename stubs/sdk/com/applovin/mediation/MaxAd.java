// Stand-in for AppLovin MAX's MaxAd: the ad a load delivers. The stand-in's ads are made by
// com.applovin.impl.StandInAd, with revenue 0 unless a test sets it.
package com.applovin.mediation;

public interface MaxAd {
    MaxAdFormat getFormat();

    String getAdUnitId();

    String getNetworkName();

    String getNetworkPlacement();

    String getPlacement();

    String getCreativeId();

    double getRevenue();

    long getRequestLatencyMillis();

    MaxAdWaterfallInfo getWaterfall();
}
