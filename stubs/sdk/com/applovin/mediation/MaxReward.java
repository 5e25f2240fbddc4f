// Stand-in for AppLovin MAX's MaxReward: the reward passed to onUserRewarded.
package com.applovin.mediation;

public interface MaxReward {
    String getLabel();

    int getAmount();
}
