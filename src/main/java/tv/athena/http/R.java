package tv.athena.http;

public final class R {

    public static final class attr {
        public static final int font = 2130903341;
        public static final int fontProviderAuthority = 2130903343;
        public static final int fontProviderCerts = 2130903344;
        public static final int fontProviderFetchStrategy = 2130903345;
        public static final int fontProviderFetchTimeout = 2130903346;
        public static final int fontProviderPackage = 2130903347;
        public static final int fontProviderQuery = 2130903348;
        public static final int fontStyle = 2130903349;
        public static final int fontWeight = 2130903350;
        public static final int coordinatorLayoutStyle = 2130903218;
        public static final int keylines = 2130903405;
        public static final int statusBarBackground = 2130903709;
        public static final int layout_anchor = 2130903409;
        public static final int layout_anchorGravity = 2130903410;
        public static final int layout_behavior = 2130903411;
        public static final int layout_dodgeInsetEdges = 2130903458;
        public static final int layout_insetEdge = 2130903471;
        public static final int layout_keyline = 2130903472;

        private attr() {
        }
    }

    public static final class bool {
        public static final int abc_action_bar_embed_tabs = 2130968576;

        private bool() {
        }
    }

    public static final class color {
        public static final int notification_action_color_filter = 2131034278;
        public static final int notification_icon_bg_color = 2131034279;
        public static final int notification_material_background_media_default_color = 2131034280;
        public static final int primary_text_default_material_dark = 2131034298;
        public static final int ripple_material_light = 2131034304;
        public static final int secondary_text_default_material_dark = 2131034308;
        public static final int secondary_text_default_material_light = 2131034309;
        public static final int tag_btn_normal2 = 2131034320;
        public static final int tag_btn_press2 = 2131034321;
        public static final int btn_red_pre = 2131034162;
        public static final int btn_text_color = 2131034163;
        public static final int btn_dis = 2131034160;

        private color() {
        }
    }

    public static final class dimen {
        public static final int compat_button_inset_horizontal_material = 2131099740;
        public static final int compat_button_inset_vertical_material = 2131099741;
        public static final int compat_button_padding_horizontal_material = 2131099742;
        public static final int compat_button_padding_vertical_material = 2131099743;
        public static final int compat_control_corner_material = 2131099744;
        public static final int notification_action_icon_size = 2131099835;
        public static final int notification_action_text_size = 2131099836;
        public static final int notification_big_circle_margin = 2131099837;
        public static final int notification_content_margin_start = 2131099838;
        public static final int notification_large_icon_height = 2131099839;
        public static final int notification_large_icon_width = 2131099840;
        public static final int notification_main_column_padding_top = 2131099841;
        public static final int notification_media_narrow_margin = 2131099842;
        public static final int notification_right_icon_size = 2131099843;
        public static final int notification_right_side_padding_top = 2131099844;
        public static final int notification_small_icon_background_padding = 2131099845;
        public static final int notification_small_icon_size_as_large = 2131099846;
        public static final int notification_subtext_size = 2131099847;
        public static final int notification_top_pad = 2131099848;
        public static final int notification_top_pad_large_text = 2131099849;

        private dimen() {
        }
    }

    public static final class drawable {
        public static final int dialog_btn_color_cancel_lb_corner = 2131165474;
        public static final int dialog_loading_bg = 2131165476;
        public static final int notification_action_background = 2131165640;
        public static final int notification_bg_low_normal = 2131165643;
        public static final int notification_bg_low_pressed = 2131165644;
        public static final int notification_bg_normal = 2131165645;
        public static final int notification_bg_normal_pressed = 2131165646;
        public static final int notification_icon_background = 2131165647;
        public static final int notification_template_icon_bg = 2131165648;
        public static final int notification_template_icon_low_bg = 2131165649;
        public static final int notification_tile_bg = 2131165650;
        public static final int notify_panel_notification_icon_bg = 2131165651;
        public static final int dialog_background = 2131165472;
        public static final int dialog_btn_color_ok_rb_corner = 2131165475;
        public static final int notification_bg_low = 2131165642;
        public static final int notification_bg = 2131165641;
        public static final int toast_ico_failure = 2131165708;
        public static final int toast_ico_success = 2131165709;
        public static final int toast_style = 2131165710;

        private drawable() {
        }
    }

    public static final class id {
        public static final int action_container = 2131230768;
        public static final int action_divider = 2131230770;
        public static final int action_image = 2131230772;
        public static final int action_text = 2131230778;
        public static final int actions = 2131230779;
        public static final int async = 2131230812;
        public static final int blocking = 2131230839;
        public static final int chronometer = 2131230905;
        public static final int forever = 2131231048;
        public static final int icon = 2131231085;
        public static final int icon_group = 2131231086;
        public static final int info = 2131231105;
        public static final int italic = 2131231112;
        public static final int iv_icon = 2131231118;
        public static final int line1 = 2131231135;
        public static final int line3 = 2131231136;
        public static final int media_actions = 2131231198;
        public static final int none = 2131231259;
        public static final int normal = 2131231260;
        public static final int notification_background = 2131231262;
        public static final int notification_main_column = 2131231263;
        public static final int notification_main_column_container = 2131231264;
        public static final int right_icon = 2131231386;
        public static final int right_side = 2131231388;
        public static final int status_bar_latest_event_content = 2131231496;
        public static final int tag_transition_group = 2131231553;
        public static final int text = 2131231556;
        public static final int text2 = 2131231557;
        public static final int time = 2131231585;
        public static final int title = 2131231596;
        public static final int tv_content = 2131231629;
        public static final int end = 2131231009;
        public static final int right = 2131231384;
        public static final int left = 2131231129;
        public static final int top = 2131231610;
        public static final int start = 2131231492;
        public static final int bottom = 2131230840;
        public static final int end_padder = 2131231010;
        public static final int action0 = 2131230752;
        public static final int cancel_action = 2131230865;

        private id() {
        }
    }

    public static final class integer {
        public static final int cancel_button_image_alpha = 2131296260;
        public static final int status_bar_notification_info_maxnum = 2131296266;

        private integer() {
        }
    }

    public static final class layout {
        public static final int notification_action = 2131362013;
        public static final int notification_action_tombstone = 2131362014;
        public static final int notification_media_action = 2131362015;
        public static final int notification_media_cancel_action = 2131362016;
        public static final int notification_template_big_media = 2131362017;
        public static final int notification_template_big_media_custom = 2131362018;
        public static final int notification_template_big_media_narrow = 2131362019;
        public static final int notification_template_big_media_narrow_custom = 2131362020;
        public static final int notification_template_custom_big = 2131362021;
        public static final int notification_template_icon_group = 2131362022;
        public static final int notification_template_lines_media = 2131362023;
        public static final int notification_template_media = 2131362024;
        public static final int notification_template_media_custom = 2131362025;
        public static final int notification_template_part_chronometer = 2131362026;
        public static final int notification_template_part_time = 2131362027;
        public static final int layout_icon_title_toast = 2131361959;
        public static final int toast_image = 2131362055;
        public static final int toast_no_image = 2131362056;

        private layout() {
        }
    }

    private R() {
    }

    public static final class string {
        public static final int ok = 2131624236;
        public static final int cancel = 2131623990;
        public static final int set_network = 2131624363;
        public static final int network_error = 2131624221;
        public static final int str_today = 2131624445;
        public static final int str_time_format = 2131624444;
        public static final int str_day_before_yesterday = 2131624409;
        public static final int str_date_format = 2131624408;
        public static final int status_bar_notification_info_overflow = 2131624381;
        public static final int str_short_date_format = 2131624441;
        public static final int str_yesterday = 2131624452;
        public static final int str_short_time_format = 2131624442;
        public static final int app_name = 2131623971;

        private string() {
        }
    }

    public static final class style {
        public static final int NetworkErrorDialogMsgText = 2131689662;
        public static final int Permission_Dialog = 2131689665;
        public static final int TextAppearance_Compat_Notification = 2131689743;
        public static final int TextAppearance_Compat_Notification_Info = 2131689744;
        public static final int TextAppearance_Compat_Notification_Info_Media = 2131689745;
        public static final int TextAppearance_Compat_Notification_Line2 = 2131689746;
        public static final int TextAppearance_Compat_Notification_Line2_Media = 2131689747;
        public static final int TextAppearance_Compat_Notification_Media = 2131689748;
        public static final int TextAppearance_Compat_Notification_Time = 2131689749;
        public static final int TextAppearance_Compat_Notification_Time_Media = 2131689750;
        public static final int TextAppearance_Compat_Notification_Title = 2131689751;
        public static final int TextAppearance_Compat_Notification_Title_Media = 2131689752;
        public static final int Widget_Compat_NotificationActionContainer = 2131689880;
        public static final int Widget_Compat_NotificationActionText = 2131689881;
        public static final int Widget_Support_CoordinatorLayout = 2131689894;

        private style() {
        }
    }

    public static final class styleable {
        public static final int CoordinatorLayout_keylines = 0;
        public static final int CoordinatorLayout_statusBarBackground = 1;
        public static final int CoordinatorLayout_Layout_android_layout_gravity = 0;
        public static final int CoordinatorLayout_Layout_layout_anchor = 1;
        public static final int CoordinatorLayout_Layout_layout_anchorGravity = 2;
        public static final int CoordinatorLayout_Layout_layout_behavior = 3;
        public static final int CoordinatorLayout_Layout_layout_dodgeInsetEdges = 4;
        public static final int CoordinatorLayout_Layout_layout_insetEdge = 5;
        public static final int CoordinatorLayout_Layout_layout_keyline = 6;
        public static final int[] FontFamily = {R.attr.fontProviderAuthority, R.attr.fontProviderCerts, R.attr.fontProviderFetchStrategy, R.attr.fontProviderFetchTimeout, R.attr.fontProviderPackage, R.attr.fontProviderQuery};
        public static final int FontFamilyFont_android_font = 0;
        public static final int FontFamilyFont_android_fontWeight = 1;
        public static final int FontFamilyFont_android_fontStyle = 2;
        public static final int FontFamilyFont_font = 3;
        public static final int FontFamilyFont_fontStyle = 4;
        public static final int FontFamilyFont_fontWeight = 5;
        public static final int[] FontFamilyFont = {16844082, 16844083, 16844095, R.attr.font, R.attr.fontStyle, R.attr.fontWeight};
        public static final int[] CoordinatorLayout = {R.attr.keylines, R.attr.statusBarBackground};
        public static final int[] CoordinatorLayout_Layout = {16842931, R.attr.layout_anchor, R.attr.layout_anchorGravity, R.attr.layout_behavior, R.attr.layout_dodgeInsetEdges, R.attr.layout_insetEdge, R.attr.layout_keyline};

        private styleable() {
        }
    }
}
