// Stand-in for Amazon APS's DTBAdSize: the size and slot of a bid request, with the interstitial
// and video kinds as nested classes (their size is -1 x -1 for full screen unless given).
package com.amazon.device.ads;

public class DTBAdSize {
    private final int width;
    private final int height;
    private final String slotUUID;

    public DTBAdSize(int width, int height, String slotUUID) {
        this.width = width;
        this.height = height;
        this.slotUUID = slotUUID;
    }

    @Override
    public String toString() { return getClass().getSimpleName() + "{" + width + "x" + height + ", " + slotUUID + "}"; }

    public static class DTBInterstitialAdSize extends DTBAdSize {
        public DTBInterstitialAdSize(String slotUUID) { super(-1, -1, slotUUID); }
    }

    public static class DTBVideo extends DTBAdSize {
        public DTBVideo(int playerWidth, int playerHeight, String slotUUID) { super(playerWidth, playerHeight, slotUUID); }
    }
}
