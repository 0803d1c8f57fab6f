package in.galtelio.app;

public final class R {

    private R() {}

    public static final class color {
        public static int bg_base = 0x7f060021;
        public static int bg_raised = 0x7f060022;
        public static int brand_primary = 0x7f060024;
        public static int brand_subtle = 0x7f060025;
        public static int feedback_danger = 0x7f060048;
        public static int ic_launcher_background = 0x7f06004d;
        public static int status_available = 0x7f06006a;
        public static int text_on_brand = 0x7f060071;
        public static int text_primary = 0x7f060072;
        public static int text_secondary = 0x7f060073;

        private color() {}
    }

    public static final class drawable {
        public static int call_avatar = 0x7f080058;
        public static int call_button_accept = 0x7f080059;
        public static int call_button_decline = 0x7f08005a;
        public static int ic_call_decline = 0x7f080078;
        public static int ic_call_phone = 0x7f08007a;
        public static int ic_launcher_background = 0x7f08007b;
        public static int ic_launcher_foreground = 0x7f08007c;
        public static int ic_stat_galtelio = 0x7f080080;
        public static int splash_blank = 0x7f08008f;

        private drawable() {}
    }

    public static final class id {
        public static int call_accept = 0x7f09004c;
        public static int call_accept_label = 0x7f09004d;
        public static int call_body = 0x7f09004e;
        public static int call_decline = 0x7f09004f;
        public static int call_decline_label = 0x7f090050;
        public static int call_initial = 0x7f090051;
        public static int call_title = 0x7f090052;

        private id() {}
    }

    public static final class layout {
        public static int activity_incoming_call = 0x7f0c001c;
        public static int activity_main = 0x7f0c001d;

        private layout() {}
    }

    public static final class mipmap {
        public static int ic_launcher = 0x7f0d0000;
        public static int ic_launcher_foreground = 0x7f0d0001;
        public static int ic_launcher_round = 0x7f0d0002;

        private mipmap() {}
    }

    public static final class string {
        public static int app_name = 0x7f0f001e;
        public static int call_accept = 0x7f0f001f;
        public static int call_decline = 0x7f0f0020;
        public static int call_incoming = 0x7f0f0021;
        public static int channel_calls = 0x7f0f0029;
        public static int channel_messages = 0x7f0f002a;
        public static int channel_offers = 0x7f0f002b;
        public static int channel_ongoing_call = 0x7f0f002c;
        public static int channel_updates = 0x7f0f002d;
        public static int custom_url_scheme = 0x7f0f0042;
        public static int default_web_client_id = 0x7f0f0044;
        public static int gcm_defaultSenderId = 0x7f0f0050;
        public static int google_api_key = 0x7f0f0054;
        public static int google_app_id = 0x7f0f0055;
        public static int google_crash_reporting_api_key = 0x7f0f0056;
        public static int google_storage_bucket = 0x7f0f0057;
        public static int ongoing_call_audio = 0x7f0f0059;
        public static int ongoing_call_end = 0x7f0f005a;
        public static int ongoing_call_return = 0x7f0f005b;
        public static int ongoing_call_title = 0x7f0f005c;
        public static int ongoing_call_video = 0x7f0f005d;
        public static int package_name = 0x7f0f005e;
        public static int project_id = 0x7f0f005f;
        public static int title_activity_main = 0x7f0f0062;

        private string() {}
    }

    public static final class style {
        public static int AppTheme = 0x7f100005;
        public static int AppTheme_NoActionBar = 0x7f100006;
        public static int AppTheme_NoActionBarLaunch = 0x7f100007;

        private style() {}
    }

    public static final class xml {
        public static int config = 0x7f120001;
        public static int file_paths = 0x7f120002;

        private xml() {}
    }
}
