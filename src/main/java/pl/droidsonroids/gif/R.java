package pl.droidsonroids.gif;

public final class R {
    private R() {
    }

    public static final class attr {
        public static final int alpha = 2130837550;
        public static final int font = 2130837654;
        public static final int fontProviderAuthority = 2130837656;
        public static final int fontProviderCerts = 2130837657;
        public static final int fontProviderFetchStrategy = 2130837658;
        public static final int fontProviderFetchTimeout = 2130837659;
        public static final int fontProviderPackage = 2130837660;
        public static final int fontProviderQuery = 2130837661;
        public static final int fontStyle = 2130837662;
        public static final int fontWeight = 2130837663;
        public static final int freezesAnimation = 2130837664;
        public static final int gifSource = 2130837666;
        public static final int isOpaque = 2130837685;
        public static final int loopCount = 2130837702;

        private attr() {
        }
    }

    public static final class color {
        public static final int notification_action_color_filter = 2130968681;
        public static final int notification_icon_bg_color = 2130968682;
        public static final int notification_material_background_media_default_color = 2130968683;
        public static final int primary_text_default_material_dark = 2130968690;
        public static final int ripple_material_light = 2130968695;
        public static final int secondary_text_default_material_dark = 2130968696;
        public static final int secondary_text_default_material_light = 2130968697;

        private color() {
        }
    }

    public static final class dimen {
        public static final int compat_button_inset_horizontal_material = 2131034186;
        public static final int compat_button_inset_vertical_material = 2131034187;
        public static final int compat_button_padding_horizontal_material = 2131034188;
        public static final int compat_button_padding_vertical_material = 2131034189;
        public static final int compat_control_corner_material = 2131034190;
        public static final int notification_action_icon_size = 2131034234;
        public static final int notification_action_text_size = 2131034235;
        public static final int notification_big_circle_margin = 2131034236;
        public static final int notification_content_margin_start = 2131034237;
        public static final int notification_large_icon_height = 2131034238;
        public static final int notification_large_icon_width = 2131034239;
        public static final int notification_main_column_padding_top = 2131034240;
        public static final int notification_media_narrow_margin = 2131034241;
        public static final int notification_right_icon_size = 2131034242;
        public static final int notification_right_side_padding_top = 2131034243;
        public static final int notification_small_icon_background_padding = 2131034244;
        public static final int notification_small_icon_size_as_large = 2131034245;
        public static final int notification_subtext_size = 2131034246;
        public static final int notification_top_pad = 2131034247;
        public static final int notification_top_pad_large_text = 2131034248;

        private dimen() {
        }
    }

    public static final class drawable {
        public static final int notification_action_background = 2131099845;
        public static final int notification_bg = 2131099846;
        public static final int notification_bg_low = 2131099847;
        public static final int notification_bg_low_normal = 2131099848;
        public static final int notification_bg_low_pressed = 2131099849;
        public static final int notification_bg_normal = 2131099850;
        public static final int notification_bg_normal_pressed = 2131099851;
        public static final int notification_icon_background = 2131099852;
        public static final int notification_template_icon_bg = 2131099853;
        public static final int notification_template_icon_low_bg = 2131099854;
        public static final int notification_tile_bg = 2131099855;
        public static final int notify_panel_notification_icon_bg = 2131099856;

        private drawable() {
        }
    }

    public static final class id {
        public static final int action0 = 2131165194;
        public static final int action_container = 2131165202;
        public static final int action_divider = 2131165204;
        public static final int action_image = 2131165205;
        public static final int action_text = 2131165211;
        public static final int actions = 2131165212;
        public static final int async = 2131165238;
        public static final int blocking = 2131165246;
        public static final int bottom = 2131165247;
        public static final int cancel_action = 2131165264;
        public static final int chronometer = 2131165276;
        public static final int end = 2131165333;
        public static final int end_padder = 2131165334;
        public static final int forever = 2131165350;
        public static final int icon = 2131165366;
        public static final int icon_group = 2131165367;
        public static final int info = 2131165376;
        public static final int italic = 2131165377;
        public static final int line1 = 2131165418;
        public static final int line3 = 2131165419;
        public static final int media_actions = 2131165428;
        public static final int none = 2131165439;
        public static final int normal = 2131165440;
        public static final int notification_background = 2131165441;
        public static final int notification_main_column = 2131165442;
        public static final int notification_main_column_container = 2131165443;
        public static final int right_icon = 2131165466;
        public static final int right_side = 2131165467;
        public static final int status_bar_latest_event_content = 2131165514;
        public static final int text = 2131165529;
        public static final int text2 = 2131165530;
        public static final int time = 2131165538;
        public static final int title = 2131165539;
        public static final int top = 2131165543;

        private id() {
        }
    }

    public static final class integer {
        public static final int cancel_button_image_alpha = 2131230722;
        public static final int status_bar_notification_info_maxnum = 2131230726;

        private integer() {
        }
    }

    public static final class layout {
        public static final int notification_action = 2131296362;
        public static final int notification_action_tombstone = 2131296363;
        public static final int notification_media_action = 2131296364;
        public static final int notification_media_cancel_action = 2131296365;
        public static final int notification_template_big_media = 2131296366;
        public static final int notification_template_big_media_custom = 2131296367;
        public static final int notification_template_big_media_narrow = 2131296368;
        public static final int notification_template_big_media_narrow_custom = 2131296369;
        public static final int notification_template_custom_big = 2131296370;
        public static final int notification_template_icon_group = 2131296371;
        public static final int notification_template_lines_media = 2131296372;
        public static final int notification_template_media = 2131296373;
        public static final int notification_template_media_custom = 2131296374;
        public static final int notification_template_part_chronometer = 2131296375;
        public static final int notification_template_part_time = 2131296376;

        private layout() {
        }
    }

    public static final class string {
        public static final int status_bar_notification_info_overflow = 2131493186;

        private string() {
        }
    }

    public static final class style {
        public static final int TextAppearance_Compat_Notification = 2131558668;
        public static final int TextAppearance_Compat_Notification_Info = 2131558669;
        public static final int TextAppearance_Compat_Notification_Info_Media = 2131558670;
        public static final int TextAppearance_Compat_Notification_Line2 = 2131558671;
        public static final int TextAppearance_Compat_Notification_Line2_Media = 2131558672;
        public static final int TextAppearance_Compat_Notification_Media = 2131558673;
        public static final int TextAppearance_Compat_Notification_Time = 2131558674;
        public static final int TextAppearance_Compat_Notification_Time_Media = 2131558675;
        public static final int TextAppearance_Compat_Notification_Title = 2131558676;
        public static final int TextAppearance_Compat_Notification_Title_Media = 2131558677;
        public static final int Widget_Compat_NotificationActionContainer = 2131558787;
        public static final int Widget_Compat_NotificationActionText = 2131558788;

        private style() {
        }
    }

    public static final class styleable {
        public static final int ColorStateListItem_alpha = 2;
        public static final int ColorStateListItem_android_alpha = 1;
        public static final int ColorStateListItem_android_color = 0;
        public static final int FontFamilyFont_font = 0;
        public static final int FontFamilyFont_fontStyle = 1;
        public static final int FontFamilyFont_fontWeight = 2;
        public static final int FontFamily_fontProviderAuthority = 0;
        public static final int FontFamily_fontProviderCerts = 1;
        public static final int FontFamily_fontProviderFetchStrategy = 2;
        public static final int FontFamily_fontProviderFetchTimeout = 3;
        public static final int FontFamily_fontProviderPackage = 4;
        public static final int FontFamily_fontProviderQuery = 5;
        public static final int GifTextureView_gifSource = 0;
        public static final int GifTextureView_isOpaque = 1;
        public static final int GifView_freezesAnimation = 0;
        public static final int GifView_loopCount = 1;
        public static final int[] ColorStateListItem;
        public static final int[] FontFamily;
        public static final int[] FontFamilyFont;
        public static final int[] GifTextureView;
        public static final int[] GifView;

        static {
            ColorStateListItem = new int[]{16843173, 16843551, 2130837550};
            FontFamily = new int[]{2130837656, 2130837657, 2130837658, 2130837659, 2130837660, 2130837661};
            FontFamilyFont = new int[]{2130837654, 2130837662, 2130837663};
            GifTextureView = new int[]{2130837666, 2130837685};
            GifView = new int[]{2130837664, 2130837702};
        }

        private styleable() {
        }
    }

}
