package com.selrodor.cuetv.broadcast.utils;

public final class R {
    private R() {
    }

    public static final class styleable {
        private styleable() {
        }

        public static final int[] FontFamily = new int[]{2130969004, 2130969005, 2130969006, 2130969007, 2130969008, 2130969009};
        public static final int FontFamily_fontProviderAuthority = 0;
        public static final int FontFamily_fontProviderCerts = 1;
        public static final int FontFamily_fontProviderFetchStrategy = 2;
        public static final int FontFamily_fontProviderFetchTimeout = 3;
        public static final int FontFamily_fontProviderPackage = 4;
        public static final int FontFamily_fontProviderQuery = 5;

        public static final int[] FontFamilyFont = new int[]{16844082, 16844083, 16844095, 16844143, 16844144, 2130969002, 2130969010, 2130969011, 2130969012, 2130969575};
        public static final int FontFamilyFont_android_font = 0;
        public static final int FontFamilyFont_android_fontStyle = 2;
        public static final int FontFamilyFont_android_fontVariationSettings = 4;
        public static final int FontFamilyFont_android_fontWeight = 1;
        public static final int FontFamilyFont_android_ttcIndex = 3;
        public static final int FontFamilyFont_font = 5;
        public static final int FontFamilyFont_fontStyle = 6;
        public static final int FontFamilyFont_fontVariationSettings = 7;
        public static final int FontFamilyFont_fontWeight = 8;
        public static final int FontFamilyFont_ttcIndex = 9;
    }

    public static final class style {
        private style() {
        }

        public static final int TextAppearance_Compat_Notification = 2131952067;
        public static final int TextAppearance_Compat_Notification_Info = 2131952068;
        public static final int TextAppearance_Compat_Notification_Line2 = 2131952070;
        public static final int TextAppearance_Compat_Notification_Time = 2131952073;
        public static final int TextAppearance_Compat_Notification_Title = 2131952075;
        public static final int Widget_Compat_NotificationActionContainer = 2131952334;
        public static final int Widget_Compat_NotificationActionText = 2131952335;
    }

    public static final class string {
        private string() {
        }

        public static final int app_name = 2131886126;
        public static final int status_bar_notification_info_overflow = 2131887036;
    }

    public static final class layout {
        private layout() {
        }

        public static final int notification_action = 2131558558;
        public static final int notification_action_tombstone = 2131558559;
        public static final int notification_template_custom_big = 2131558566;
        public static final int notification_template_icon_group = 2131558567;
        public static final int notification_template_part_chronometer = 2131558571;
        public static final int notification_template_part_time = 2131558572;
    }

    public static final class integer {
        private integer() {
        }

        public static final int status_bar_notification_info_maxnum = 2131427354;
    }

    public static final class id {
        private id() {
        }

        public static final int action_container = 2131361861;
        public static final int action_divider = 2131361863;
        public static final int action_image = 2131361864;
        public static final int action_text = 2131361871;
        public static final int actions = 2131361872;
        public static final int async = 2131361889;
        public static final int blocking = 2131361912;
        public static final int chronometer = 2131361955;
        public static final int forever = 2131362173;
        public static final int icon = 2131362200;
        public static final int icon_group = 2131362201;
        public static final int info = 2131362207;
        public static final int italic = 2131362229;
        public static final int line1 = 2131362255;
        public static final int line3 = 2131362256;
        public static final int normal = 2131362338;
        public static final int notification_background = 2131362339;
        public static final int notification_main_column = 2131362340;
        public static final int notification_main_column_container = 2131362341;
        public static final int right_icon = 2131362900;
        public static final int right_side = 2131362901;
        public static final int text = 2131363011;
        public static final int text2 = 2131363012;
        public static final int time = 2131363027;
        public static final int title = 2131363029;
    }

    public static final class drawable {
        private drawable() {
        }

        public static final int notification_action_background = 2131231043;
        public static final int notification_bg = 2131231044;
        public static final int notification_bg_low = 2131231045;
        public static final int notification_bg_low_normal = 2131231046;
        public static final int notification_bg_low_pressed = 2131231047;
        public static final int notification_bg_normal = 2131231048;
        public static final int notification_bg_normal_pressed = 2131231049;
        public static final int notification_icon_background = 2131231051;
        public static final int notification_template_icon_bg = 2131231052;
        public static final int notification_template_icon_low_bg = 2131231053;
        public static final int notification_tile_bg = 2131231054;
        public static final int notify_panel_notification_icon_bg = 2131231055;
    }

    public static final class dimen {
        private dimen() {
        }

        public static final int compat_button_inset_horizontal_material = 2131165290;
        public static final int compat_button_inset_vertical_material = 2131165291;
        public static final int compat_button_padding_horizontal_material = 2131165292;
        public static final int compat_button_padding_vertical_material = 2131165293;
        public static final int compat_control_corner_material = 2131165294;
        public static final int notification_action_icon_size = 2131165618;
        public static final int notification_action_text_size = 2131165619;
        public static final int notification_big_circle_margin = 2131165620;
        public static final int notification_content_margin_start = 2131165621;
        public static final int notification_large_icon_height = 2131165622;
        public static final int notification_large_icon_width = 2131165623;
        public static final int notification_main_column_padding_top = 2131165624;
        public static final int notification_media_narrow_margin = 2131165625;
        public static final int notification_right_icon_size = 2131165626;
        public static final int notification_right_side_padding_top = 2131165627;
        public static final int notification_small_icon_background_padding = 2131165628;
        public static final int notification_small_icon_size_as_large = 2131165629;
        public static final int notification_subtext_size = 2131165630;
        public static final int notification_top_pad = 2131165631;
        public static final int notification_top_pad_large_text = 2131165632;
    }

    public static final class color {
        private color() {
        }

        public static final int notification_action_color_filter = 2131099949;
        public static final int notification_icon_bg_color = 2131099950;
        public static final int ripple_material_light = 2131100027;
        public static final int secondary_text_default_material_light = 2131100034;
    }

    public static final class bool {
        private bool() {
        }

        public static final int abc_action_bar_embed_tabs = 2131034112;
    }

    public static final class attr {
        private attr() {
        }

        public static final int font = 2130969002;
        public static final int fontProviderAuthority = 2130969004;
        public static final int fontProviderCerts = 2130969005;
        public static final int fontProviderFetchStrategy = 2130969006;
        public static final int fontProviderFetchTimeout = 2130969007;
        public static final int fontProviderPackage = 2130969008;
        public static final int fontProviderQuery = 2130969009;
        public static final int fontStyle = 2130969010;
        public static final int fontWeight = 2130969012;
    }
}
