// Stand-in for AppLovin MAX's AppLovinSdkUtils: isTablet from the screen's smallest width, and the
// Size type that MaxAdFormat.getSize() returns.
package com.applovin.sdk;

import android.content.Context;

public final class AppLovinSdkUtils {
    private AppLovinSdkUtils() {}

    public static boolean isTablet(Context context) {
        return context.getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }

    public static final class Size {
        private final int width;
        private final int height;

        public Size(int width, int height) {
            this.width = width;
            this.height = height;
        }

        public int getWidth() { return width; }

        public int getHeight() { return height; }

        @Override
        public String toString() { return width + "x" + height; }
    }
}
