package com.lanrono.g4xstream;

public final class R {
    private R() {}

    public static final class id {
        private id() {}

        public static final int category_list = 0x7f080027;
        public static final int channel_list = 0x7f08002b;
        public static final int channel_listview = 0x7f08002c;
        public static final int et_pass = 0x7f080044;
        public static final int et_url = 0x7f080045;
        public static final int et_user = 0x7f080046;
        public static final int menu_icon = 0x7f080063;
        public static final int menu_text = 0x7f080064;
        public static final int tv_account_info = 0x7f0800bd;
        public static final int tv_category_title = 0x7f0800be;
        public static final int tv_channel_name = 0x7f0800bf;
        public static final int tv_list_title = 0x7f0800c0;
        public static final int tv_subtitle = 0x7f0800c1;
        public static final int tv_web_panel_status = 0x7f0800c2;
        public static final int txt_name = 0x7f0800c3;
        public static final int video_view = 0x7f0800c8;
        public static final int vv_player = 0x7f0800cb;
        public static final int btn_login = 0x7f080023;
        public static final int btn_live = 0x7f080022;
        public static final int btn_movies = 0x7f080024;
        public static final int btn_series = 0x7f080025;
    }

    public static final class drawable {
        private drawable() {}

        public static final int ic_movies = 0x7f070069;
        public static final int ic_live = 0x7f070068;
        public static final int ic_series = 0x7f07006d;
        public static final int ic_launcher = 0x7f070067;
        public static final int main_bg = 0x7f070071;
        public static final int button_selector = 0x7f07005d;
        public static final int menu_selector = 0x7f070072;
        public static final int text_color_selector = 0x7f070083;
        public static final int login_gradient_background = 0x7f070070;
        public static final int edit_text_login_style = 0x7f070064;
        public static final int login_button_selector = 0x7f07006f;
        public static final int edittext_style = 0x7f070066;
        public static final int edittext_bg = 0x7f070065;
        public static final int nav_selector = 0x7f070075;
        public static final int button_focus = 0x7f07005c;
        public static final int list_selector = 0x7f07006e;
    }

    public static final class string {
        private string() {}

        public static final int app_name = 0x7f0c0027;
    }

    public static final class layout {
        private layout() {}

        public static final int activity_main = 0x7f0b0021;
        public static final int menu_item = 0x7f0b0034;
        public static final int activity_channel = 0x7f0b001d;
        public static final int activity_channel_list = 0x7f0b001e;
        public static final int activity_category = 0x7f0b001c;
        public static final int item_category = 0x7f0b0031;
        public static final int item_channel = 0x7f0b0032;
        public static final int list_item_channel = 0x7f0b0033;
        public static final int activity_player = 0x7f0b0022;
        public static final int activity_live_player = 0x7f0b001f;
        public static final int activity_login = 0x7f0b0020;
    }

    public static final class color {
        private color() {}

        public static final int colorPrimary = 0x7f05002c;
        public static final int colorPrimaryDark = 0x7f05002d;
        public static final int colorAccent = 0x7f05002b;
        public static final int appBackground = 0x7f05001a;
    }

    public static final class style {
        private style() {}

        public static final int Theme_G4XStream = 0x7f0d014f;
        public static final int Theme_AppCompat_NoActionBar_FullScreen = 0x7f0d0148;
    }

    public static final class xml {
        private xml() {}

        public static final int network_security_config = 0x7f0f0000;
    }
}
