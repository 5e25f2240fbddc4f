// Stand-in for Amazon APS's MRAIDPolicy.
package com.amazon.device.ads;

public enum MRAIDPolicy { CUSTOM }
