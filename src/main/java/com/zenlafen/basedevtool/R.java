package com.zenlafen.basedevtool;

public final class R {
    private R() {}

    public static final class color {

        public static int logbox_black = 0x7f060191;
        public static int logbox_dark_grey = 0x7f060192;
        public static int logbox_grey = 0x7f060193;
        public static int logbox_red = 0x7f060194;

        public static int logbox_transparent = 0x7f060195;
        public static int logbox_white = 0x7f060196;
        public static int logbox_yellow = 0x7f060197;

        private color() {}
    }

    public static final class drawable {

        public static int devtool_notification_background = 0x7f08011f;
        public static int devtool_notification_close_circle = 0x7f080120;
        public static int devtool_notification_log_count_circle = 0x7f080121;

        public static int notification_cancel = 0x7f0803bb;

        private drawable() {}
    }

    public static final class id {

        public static int notification_button_cancel = 0x7f0904e3;
        public static int notification_container_layout = 0x7f0904e4;
        public static int notification_text_brief_log = 0x7f0904e7;
        public static int notification_text_log_count = 0x7f0904e8;
        public static int notification_view_log_count_circle = 0x7f0904e9;

        private id() {}
    }

    public static final class layout {

        public static int devtool_logbox_notification = 0x7f0c007a;

        private layout() {}
    }
}
