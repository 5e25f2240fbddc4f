// Stand-in for the AppLovin SDK's resource ids (com.applovin.sdk.R): the native-ad layouts and
// view ids that the native banner binds. Values are this stand-in's own, in the 0x7f range; the
// layouts have no XML behind them.
package com.applovin.sdk;

public final class R {
    private R() {}

    public static final class id {
        public static final int applovin_native_advertiser_text_view = 0x7f0a1000;
        public static final int applovin_native_body_text_view = 0x7f0a1001;
        public static final int applovin_native_cta_button = 0x7f0a1002;
        public static final int applovin_native_icon_image_view = 0x7f0a1003;
        public static final int applovin_native_media_content_view = 0x7f0a1004;
        public static final int applovin_native_options_view = 0x7f0a1005;
        public static final int applovin_native_star_rating_view = 0x7f0a1006;
        public static final int applovin_native_title_text_view = 0x7f0a1007;

        private id() {}
    }

    public static final class layout {
        public static final int max_native_ad_banner_view = 0x7f0d1000;
        public static final int max_native_ad_leader_view = 0x7f0d1001;

        private layout() {}
    }
}
