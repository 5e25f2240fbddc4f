// Stand-in for AppLovin MAX's MaxAdWaterfallInfo: the networks a load went through.
package com.applovin.mediation;

import java.util.List;

public interface MaxAdWaterfallInfo {
    long getLatencyMillis();

    List<MaxNetworkResponseInfo> getNetworkResponses();
}
