// Stand-in for Amazon APS's DTBAdNetwork: the mediating network APS is told about.
package com.amazon.device.ads;

public enum DTBAdNetwork { MAX }
