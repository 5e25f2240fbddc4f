// Stand-in for Amazon APS's DTBAdResponse: the bid a DTBAdRequest got, for the sizes it asked for.
// Without Amazon's servers there is no impression URL: getImpressionUrl() is null.
package com.amazon.device.ads;

import java.util.List;

public class DTBAdResponse {
    private final List<DTBAdSize> sizes;

    DTBAdResponse(List<DTBAdSize> sizes) { this.sizes = sizes; }

    public String getImpressionUrl() { return null; }

    @Override
    public String toString() { return "DTBAdResponse{" + sizes + "}"; }
}
