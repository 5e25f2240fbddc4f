// Part of the AppLovin MAX stand-in: the MaxError the stand-in reports. No network is mediated, so
// the mediated-network fields are 0 and empty.
package com.applovin.impl;

import com.applovin.mediation.MaxError;

public final class StandInError implements MaxError {
    // Codes as MAX uses them: -1 unspecified, 204 no fill, -23 a full-screen ad is already showing,
    // -24 not ready.
    public static final int UNSPECIFIED = -1;
    public static final int NO_FILL = 204;
    public static final int FULLSCREEN_AD_ALREADY_SHOWING = -23;
    public static final int FULLSCREEN_AD_NOT_READY = -24;

    private final int code;
    private final String message;

    public StandInError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    @Override public int getCode() { return code; }
    @Override public String getMessage() { return message; }
    @Override public int getMediatedNetworkErrorCode() { return 0; }
    @Override public String getMediatedNetworkErrorMessage() { return ""; }
    @Override public String getAdLoadFailureInfo() { return message; }

    @Override
    public String toString() { return "MaxError{code=" + code + ", message=" + message + "}"; }
}
