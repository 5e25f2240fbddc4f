// Stand-in for AppLovin MAX's MaxMediatedNetworkInfo: names the network of a waterfall response.
package com.applovin.mediation;

public interface MaxMediatedNetworkInfo {
    String getName();
}
