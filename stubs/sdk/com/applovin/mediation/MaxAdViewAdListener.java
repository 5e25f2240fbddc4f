// Stand-in for AppLovin MAX's MaxAdViewAdListener: MaxAdListener plus expand/collapse for banners.
package com.applovin.mediation;

public interface MaxAdViewAdListener extends MaxAdListener {
    void onAdExpanded(MaxAd ad);

    void onAdCollapsed(MaxAd ad);
}
