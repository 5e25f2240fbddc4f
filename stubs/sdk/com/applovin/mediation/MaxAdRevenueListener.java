// Stand-in for AppLovin MAX's MaxAdRevenueListener: called when an ad makes an impression (the
// stand-in's revenue is 0 unless a test sets com.applovin.impl.StandInAd.revenue).
package com.applovin.mediation;

public interface MaxAdRevenueListener {
    void onAdRevenuePaid(MaxAd ad);
}
