package com.markupartist.android.widget.pulltorefresh;

public final class R {
    public static final class drawable {
        public static final int ic_pulltorefresh_arrow = 0x7f080156;
        public static final int icon = 0x7f080169;
        public static final int pull_to_refresh_header_background = 0x7f0801b9;
    }

    public static final class id {
        public static final int pull_to_refresh_header = 0x7f090177;
        public static final int pull_to_refresh_image = 0x7f090178;
        public static final int pull_to_refresh_progress = 0x7f090179;
        public static final int pull_to_refresh_text = 0x7f09017a;
        public static final int pull_to_refresh_updated_at = 0x7f09017b;
    }

    public static final class layout {
        public static final int pull_to_refresh_header = 0x7f0b00b4;
    }

    public static final class string {
        public static final int app_name = 0x7f0c0038;
        /**  String to display when the user needs to 'Pull' the list to refresh the list 
         */
        public static final int pull_to_refresh_pull_label = 0x7f0c0216;
        /**  String to display when the list is currently being refreshed 
         */
        public static final int pull_to_refresh_refreshing_label = 0x7f0c0217;
        /**  String to display when the user needs to release the list to refresh the list 
         */
        public static final int pull_to_refresh_release_label = 0x7f0c0218;
        public static final int pull_to_refresh_tap_label = 0x7f0c0219;
    }
}
