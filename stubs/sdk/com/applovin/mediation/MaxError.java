// Stand-in for AppLovin MAX's MaxError: what a failed load or display reports.
package com.applovin.mediation;

public interface MaxError {
    int getCode();

    String getMessage();

    int getMediatedNetworkErrorCode();

    String getMediatedNetworkErrorMessage();

    String getAdLoadFailureInfo();
}
