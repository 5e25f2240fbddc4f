// Part of the AppLovin MAX stand-in: the reward of a rewarded ad. No reward is configured on a
// server, so it is MAX's default: empty label, amount 0.
package com.applovin.impl;

import com.applovin.mediation.MaxReward;

public final class StandInReward implements MaxReward {
    @Override public String getLabel() { return ""; }
    @Override public int getAmount() { return 0; }

    @Override
    public String toString() { return "MaxReward{label=, amount=0}"; }
}
