package com.sz.ndspaef;

public final class R {
    public static final class anim {
        public static final int loading_animation = 2130771984;

        private anim() {}
    }
    public static final class attr {
        public static final int knobSrc = 2130903368;
        public static final int knobSrc1 = 2130903369;
        public static final int maxAngle = 2130903458;
        public static final int maxAngle1 = 2130903459;
        public static final int minAngle = 2130903467;
        public static final int minAngle1 = 2130903468;
        public static final int progressv_colorOff = 2130903529;
        public static final int progressv_colorOn = 2130903530;

        private attr() {}
    }
    public static final class color {
        public static final int color_all_background = 2131034165;
        public static final int color_background_dialog = 2131034167;
        public static final int color_background_dialog_title = 2131034168;
        public static final int color_delay_view_fan_shaped = 2131034172;
        public static final int color_delay_view_line = 2131034173;
        public static final int color_label_background = 2131034177;
        public static final int color_part_background = 2131034179;
        public static final int color_selector_blue_grey_p = 2131034186;
        public static final int color_separator_line = 2131034187;
        public static final int color_text = 2131034190;
        public static final int color_text_1 = 2131034191;
        public static final int color_text_grey_1 = 2131034192;
        public static final int color_transparent = 2131034193;
        public static final int hint_color = 2131034217;
        public static final int text_color = 2131034287;
        public static final int transparent = 2131034292;

        private color() {}
    }
    public static final class drawable {
        public static final int arrow_left_normal = 2131165275;
        public static final int arrow_left_press = 2131165276;
        public static final int change = 2131165279;
        public static final int change_l = 2131165280;
        public static final int change_s = 2131165281;
        public static final int company_ui = 2131165282;
        public static final int delete_1 = 2131165283;
        public static final int loading_cycle = 2131165345;
        public static final int music_normal = 2131165350;
        public static final int music_press = 2131165351;
        public static final int mute = 2131165353;
        public static final int mute_l = 2131165354;
        public static final int mute_s = 2131165355;
        public static final int next = 2131165357;
        public static final int next_l = 2131165358;
        public static final int next_s = 2131165359;
        public static final int play_pause = 2131165372;
        public static final int play_pause_l = 2131165373;
        public static final int play_pause_s = 2131165374;
        public static final int previous = 2131165375;
        public static final int previous_l = 2131165376;
        public static final int previous_s = 2131165377;
        public static final int save_1 = 2131165380;
        public static final int selector_btn_back = 2131165390;
        public static final int selector_btn_cancel = 2131165392;
        public static final int swc = 2131165408;
        public static final int volume_add = 2131165411;
        public static final int volume_add_l = 2131165412;
        public static final int volume_add_s = 2131165413;
        public static final int volume_sub = 2131165414;
        public static final int volume_sub_l = 2131165415;
        public static final int volume_sub_s = 2131165416;

        private drawable() {}
    }
    public static final class id {
        public static final int btn_back = 2131230779;
        public static final int btn_change = 2131230781;
        public static final int btn_delete = 2131230783;
        public static final int btn_msg_no = 2131230785;
        public static final int btn_msg_yes = 2131230786;
        public static final int btn_mute = 2131230787;
        public static final int btn_next = 2131230788;
        public static final int btn_play_pause = 2131230789;
        public static final int btn_previous = 2131230790;
        public static final int btn_save = 2131230791;
        public static final int btn_volume_add = 2131230792;
        public static final int btn_volume_sub = 2131230793;
        public static final int iv_loading = 2131230948;
        public static final int layout_self = 2131230963;
        public static final int tv_message_title = 2131231309;
        public static final int tv_model = 2131231312;
        public static final int tv_msg = 2131231313;
        public static final int tv_progress = 2131231341;
        public static final int tv_tip = 2131231392;
        public static final int tv_title = 2131231393;

        private id() {}
    }
    public static final class layout {
        public static final int activity_swc = 2131427358;
        public static final int activity_wifi = 2131427359;
        public static final int default_layout = 2131427360;
        public static final int dialog_loading = 2131427380;
        public static final int dialog_message = 2131427381;
        public static final int dialog_swc = 2131427386;
        public static final int dialog_tip = 2131427387;
        public static final int separator_h = 2131427426;
        public static final int separator_v = 2131427427;

        private layout() {}
    }
    public static final class string {
        public static final int api_success = 2131558466;
        public static final int api_unknown_err = 2131558467;
        public static final int biquad_filter_type_ap1 = 2131558470;
        public static final int biquad_filter_type_ap2 = 2131558471;
        public static final int biquad_filter_type_bp2 = 2131558472;
        public static final int biquad_filter_type_bp2_0gain = 2131558473;
        public static final int biquad_filter_type_hp1 = 2131558474;
        public static final int biquad_filter_type_hp2 = 2131558475;
        public static final int biquad_filter_type_hs1 = 2131558476;
        public static final int biquad_filter_type_hs2 = 2131558477;
        public static final int biquad_filter_type_lp1 = 2131558478;
        public static final int biquad_filter_type_lp2 = 2131558479;
        public static final int biquad_filter_type_ls1 = 2131558480;
        public static final int biquad_filter_type_ls2 = 2131558481;
        public static final int biquad_filter_type_notch = 2131558482;
        public static final int biquad_filter_type_peak = 2131558483;
        public static final int ch_router_center = 2131558490;
        public static final int ch_router_fl_full = 2131558491;
        public static final int ch_router_fl_high = 2131558492;
        public static final int ch_router_fl_low = 2131558493;
        public static final int ch_router_fl_mid = 2131558494;
        public static final int ch_router_fl_mid_high = 2131558495;
        public static final int ch_router_fl_mid_low = 2131558496;
        public static final int ch_router_fm_full = 2131558497;
        public static final int ch_router_fm_high = 2131558498;
        public static final int ch_router_fm_low = 2131558499;
        public static final int ch_router_fm_mid = 2131558500;
        public static final int ch_router_fm_mid_high = 2131558501;
        public static final int ch_router_fm_mid_low = 2131558502;
        public static final int ch_router_fr_full = 2131558503;
        public static final int ch_router_fr_high = 2131558504;
        public static final int ch_router_fr_low = 2131558505;
        public static final int ch_router_fr_mid = 2131558506;
        public static final int ch_router_fr_mid_high = 2131558507;
        public static final int ch_router_fr_mid_low = 2131558508;
        public static final int ch_router_front = 2131558509;
        public static final int ch_router_full = 2131558510;
        public static final int ch_router_high = 2131558511;
        public static final int ch_router_low = 2131558512;
        public static final int ch_router_m_full = 2131558513;
        public static final int ch_router_m_high = 2131558514;
        public static final int ch_router_m_low = 2131558515;
        public static final int ch_router_mid = 2131558516;
        public static final int ch_router_mid_high = 2131558517;
        public static final int ch_router_mid_low = 2131558518;
        public static final int ch_router_null = 2131558519;
        public static final int ch_router_rear = 2131558520;
        public static final int ch_router_rl_full = 2131558521;
        public static final int ch_router_rl_high = 2131558522;
        public static final int ch_router_rl_low = 2131558523;
        public static final int ch_router_rl_mid = 2131558524;
        public static final int ch_router_rl_mid_low = 2131558525;
        public static final int ch_router_rm_full = 2131558526;
        public static final int ch_router_rm_high = 2131558527;
        public static final int ch_router_rm_low = 2131558528;
        public static final int ch_router_rm_mid = 2131558529;
        public static final int ch_router_rm_mid_high = 2131558530;
        public static final int ch_router_rm_mid_low = 2131558531;
        public static final int ch_router_rr_full = 2131558532;
        public static final int ch_router_rr_high = 2131558533;
        public static final int ch_router_rr_low = 2131558534;
        public static final int ch_router_rr_mid = 2131558535;
        public static final int ch_router_rr_mid_low = 2131558536;
        public static final int ch_router_sub = 2131558537;
        public static final int ch_router_sub_l = 2131558538;
        public static final int ch_router_sub_r = 2131558539;
        public static final int ch_router_subwoofer = 2131558540;
        public static final int ch_router_surround = 2131558541;
        public static final int ch_router_surround_l = 2131558542;
        public static final int ch_router_surround_r = 2131558543;
        public static final int ch_router_title = 2131558544;
        public static final int conflict_alert = 2131558553;
        public static final int dec_com_timeout = 2131558556;
        public static final int dec_occupy = 2131558557;
        public static final int delete_learning = 2131558559;
        public static final int dev_com_block = 2131558561;
        public static final int dev_com_verify = 2131558562;
        public static final int dev_diconnect = 2131558566;
        public static final int dev_no_udisk = 2131558568;
        public static final int dev_not_allowed = 2131558569;
        public static final int dev_out_range = 2131558570;
        public static final int dev_unsupport = 2131558571;
        public static final int dev_wrong_format = 2131558572;
        public static final int device_net = 2131558576;
        public static final int filter_rate_12 = 2131558594;
        public static final int filter_rate_18 = 2131558595;
        public static final int filter_rate_24 = 2131558596;
        public static final int filter_rate_30 = 2131558597;
        public static final int filter_rate_36 = 2131558598;
        public static final int filter_rate_42 = 2131558599;
        public static final int filter_rate_48 = 2131558600;
        public static final int filter_rate_6 = 2131558601;
        public static final int filter_rate_off = 2131558602;
        public static final int filter_type_bessel = 2131558603;
        public static final int filter_type_butter = 2131558604;
        public static final int filter_type_link = 2131558605;
        public static final int filter_type_lpd1 = 2131558606;
        public static final int filter_type_lpd2 = 2131558607;
        public static final int filter_type_pmb1 = 2131558608;
        public static final int filter_type_pmb2 = 2131558609;
        public static final int key_is_learning = 2131558635;
        public static final int learn_failed = 2131558636;
        public static final int learn_succeed = 2131558637;
        public static final int learning_config_not_save = 2131558638;
        public static final int leave = 2131558639;
        public static final int left = 2131558640;
        public static final int msg_no = 2131558660;
        public static final int msg_refresh = 2131558661;
        public static final int msg_yes = 2131558662;
        public static final int replace = 2131558686;
        public static final int right = 2131558694;
        public static final int save_learning = 2131558695;
        public static final int swc = 2131558707;

        private string() {}
    }
    public static final class style {
        public static final int AppTheme = 2131623945;
        public static final int progressDialog = 2131624444;
        public static final int TextStyle = 2131624252;

        private style() {}
    }
    public static final class styleable {
        public static final int[] KnobView = new int[]{2130903369, 2130903459, 2130903468};
        public static final int KnobView_knobSrc1 = 0;
        public static final int KnobView_maxAngle1 = 1;
        public static final int KnobView_minAngle1 = 2;
        public static final int[] ProgressBarView = new int[]{2130903368, 2130903458, 2130903467, 2130903529, 2130903530};
        public static final int ProgressBarView_knobSrc = 0;
        public static final int ProgressBarView_maxAngle = 1;
        public static final int ProgressBarView_minAngle = 2;
        public static final int ProgressBarView_progressv_colorOff = 3;
        public static final int ProgressBarView_progressv_colorOn = 4;

        private styleable() {}
    }
    private R() {}

}
