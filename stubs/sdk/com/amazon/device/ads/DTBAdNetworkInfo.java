// Stand-in for Amazon APS's DTBAdNetworkInfo: wraps the mediating network for AdRegistration.
package com.amazon.device.ads;

public class DTBAdNetworkInfo {
    private final DTBAdNetwork network;

    public DTBAdNetworkInfo(DTBAdNetwork network) { this.network = network; }

    @Override
    public String toString() { return "DTBAdNetworkInfo{" + network + "}"; }
}
