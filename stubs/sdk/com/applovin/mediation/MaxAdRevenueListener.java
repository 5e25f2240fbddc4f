// Stand-in for AppLovin MAX's MaxAdRevenueListener: called when an ad makes an impression (the
// stand-in's revenue is always 0).
package com.applovin.mediation;

public interface MaxAdRevenueListener {
    void onAdRevenuePaid(MaxAd ad);
}
