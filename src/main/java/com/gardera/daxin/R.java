package com.gardera.daxin;

public final class R {

    public static final class anim {
        public static int activity_alpha_in = 2130771980;
        public static int activity_alpha_out = 2130771981;
        public static int left_in_activity = 2130772005;
        public static int left_out_activity = 2130772006;
        public static int popup_enter = 2130772010;
        public static int popup_exit = 2130772011;
        public static int popup_in = 2130772012;
        public static int popup_out = 2130772013;
        public static int right_in_activity = 2130772014;
        public static int right_out_activity = 2130772015;
        public static int shake_anim = 2130772016;
        public static int shake_interpolator = 2130772017;

        private anim() {
        }
    }

    public static final class attr {
        public static int angle = 2130968624;
        public static int animationDuration = 2130968626;
        public static int arrowHeight = 2130968633;
        public static int arrowLocation = 2130968634;
        public static int arrowPosition = 2130968635;
        public static int arrowWidth = 2130968637;
        public static int bubbleColor = 2130968720;
        public static int cbn_backgroundColor = 2130968745;
        public static int cbn_iconSize = 2130968746;
        public static int cbn_selectedColor = 2130968747;
        public static int cbn_svgaHeight = 2130968748;
        public static int cbn_svgaVisible = 2130968749;
        public static int cbn_svgaWidth = 2130968750;
        public static int cbn_textSize = 2130968751;
        public static int cbn_unselectedColor = 2130968752;
        public static int circle_color = 2130968851;
        public static int circle_text_color = 2130968852;
        public static int gravity = 2130969153;
        public static int indicatorColor = 2130969191;
        public static int indicatorColorSelected = 2130969192;
        public static int indicatorWidth = 2130969197;
        public static int normalBackgroundColor = 2130969475;
        public static int normalStrokeColor = 2130969477;
        public static int normalStrokeWidth = 2130969478;
        public static int normalTextColor = 2130969479;
        public static int pressedBackgroundColor = 2130969533;
        public static int pressedStrokeColor = 2130969535;
        public static int pressedStrokeWidth = 2130969536;
        public static int pressedTextColor = 2130969537;
        public static int radius = 2130969550;
        public static int round_sb = 2130969591;
        public static int strokeDashGap = 2130969785;
        public static int strokeDashWidth = 2130969786;
        public static int sub_first_character = 2130969789;
        public static int textSize = 2130969899;
        public static int unableBackgroundColor = 2130969978;
        public static int unableStrokeColor = 2130969979;
        public static int unableStrokeWidth = 2130969980;
        public static int unableTextColor = 2130969981;
        public static int useAvatarColorHelper = 2130969982;

        private attr() {
        }
    }

    public static final class color {
        public static int common_accent_color = 2131099747;
        public static int common_button_disable_color = 2131099748;
        public static int common_button_pressed_color = 2131099749;
        public static int common_cancel_text_color = 2131099750;
        public static int common_confirm_text_color = 2131099751;
        public static int common_icon_color = 2131099763;
        public static int common_line_color = 2131099764;
        public static int common_primary_color = 2131099765;
        public static int common_primary_dark_color = 2131099766;
        public static int common_text_color = 2131099767;
        public static int common_text_hint_color = 2131099768;
        public static int common_window_background_color = 2131099769;
        public static int im_bg_33333330 = 2131099834;
        public static int im_bg_33333390 = 2131099835;
        public static int im_bg_499FEB = 2131099836;
        public static int im_bg_58B0FC = 2131099837;
        public static int im_bg_D7 = 2131099838;
        public static int im_bg_D8 = 2131099839;
        public static int im_bg_D9FC58 = 2131099840;
        public static int im_bg_D9FC58_30 = 2131099841;
        public static int im_bg_E13545 = 2131099842;
        public static int im_bg_EB494E = 2131099843;
        public static int im_bg_EFCFB0 = 2131099844;
        public static int im_bg_F07633 = 2131099845;
        public static int im_bg_F0F0EF = 2131099846;
        public static int im_bg_F1EFEF = 2131099847;
        public static int im_bg_F5AF4C = 2131099848;
        public static int im_bg_F6F6F8 = 2131099849;
        public static int im_bg_F6F6FB = 2131099850;
        public static int im_bg_F8434C = 2131099851;
        public static int im_bg_FACDA2 = 2131099852;
        public static int im_bg_FAFAFA = 2131099853;
        public static int im_bg_FC6E19 = 2131099854;
        public static int im_bg_FC7D38 = 2131099855;
        public static int im_bg_FC8122 = 2131099856;
        public static int im_bg_FC8F54 = 2131099857;
        public static int im_bg_FCC8AB = 2131099858;
        public static int im_bg_FCCCB0 = 2131099859;
        public static int im_bg_FCDACA = 2131099860;
        public static int im_bg_FCDBBF = 2131099861;
        public static int im_bg_FCDCCA = 2131099862;
        public static int im_bg_FCE158 = 2131099863;
        public static int im_bg_FCEBE2 = 2131099864;
        public static int im_bg_FCECE3 = 2131099865;
        public static int im_bg_FCF1E5 = 2131099866;
        public static int im_bg_FCF2E8 = 2131099867;
        public static int im_bg_FDD91E = 2131099868;
        public static int im_bg_FDEDD8 = 2131099869;
        public static int im_bg_FDF1E0 = 2131099870;
        public static int im_bg_FDF2E2 = 2131099871;
        public static int im_bg_FDF8F2 = 2131099872;
        public static int im_bg_FEF4F3 = 2131099873;
        public static int im_bg_FEF8EF = 2131099874;
        public static int im_bg_FEF8F1 = 2131099875;
        public static int im_bg_FEF8F4 = 2131099876;
        public static int im_bg_FEFCFA = 2131099877;
        public static int im_bg_FFA54C = 2131099878;
        public static int im_bg_FFC643 = 2131099879;
        public static int im_bg_FFF6F2 = 2131099880;
        public static int im_bg_mask60 = 2131099881;
        public static int im_bg_mask80 = 2131099882;
        public static int im_gradient_end = 2131099883;
        public static int im_gradient_start = 2131099884;
        public static int im_line_00B280 = 2131099885;
        public static int im_line_58D9FC = 2131099886;
        public static int im_line_58FC6E = 2131099887;
        public static int im_line_C2BBB8 = 2131099888;
        public static int im_line_E5E5E5 = 2131099889;
        public static int im_line_EEEEEE = 2131099890;
        public static int im_line_F3F0F0 = 2131099891;
        public static int im_line_F5ECE8 = 2131099892;
        public static int im_line_F6F6F8 = 2131099893;
        public static int im_line_FC58CC = 2131099894;
        public static int im_line_FEEACB = 2131099895;
        public static int im_no_selectColor_D7 = 2131099896;
        public static int im_pressed_F6F6FB = 2131099897;
        public static int im_scan_end = 2131099898;
        public static int im_scan_line = 2131099899;
        public static int im_scan_start = 2131099900;
        public static int im_selectColor_AFCC48 = 2131099901;
        public static int im_strokeColor_000000 = 2131099902;
        public static int im_strokeColor_30D6BA = 2131099903;
        public static int im_strokeColor_37F3D3 = 2131099904;
        public static int im_strokeColor_555555 = 2131099905;
        public static int im_strokeColor_600402 = 2131099906;
        public static int im_strokeColor_79FC80 = 2131099907;
        public static int im_strokeColor_94F4E3 = 2131099908;
        public static int im_strokeColor_B1FCE7 = 2131099909;
        public static int im_strokeColor_B6CC66 = 2131099910;
        public static int im_strokeColor_C9FDC9 = 2131099911;
        public static int im_strokeColor_CF2804 = 2131099912;
        public static int im_strokeColor_D9FC58 = 2131099913;
        public static int im_strokeColor_E2FCD6 = 2131099914;
        public static int im_strokeColor_E3F7FC = 2131099915;
        public static int im_strokeColor_EAEFF5 = 2131099916;
        public static int im_strokeColor_EBF0FF = 2131099917;
        public static int im_strokeColor_F0FDC9 = 2131099918;
        public static int im_strokeColor_F1FCCA = 2131099919;
        public static int im_strokeColor_F2EBFF = 2131099920;
        public static int im_strokeColor_F6F6F8 = 2131099921;
        public static int im_strokeColor_F8B37D = 2131099922;
        public static int im_strokeColor_FADDDD = 2131099923;
        public static int im_strokeColor_FC5861 = 2131099924;
        public static int im_strokeColor_FC8122 = 2131099925;
        public static int im_strokeColor_FCE3F5 = 2131099926;
        public static int im_strokeColor_FCFCD6 = 2131099927;
        public static int im_strokeColor_FDE8CA = 2131099928;
        public static int im_strokeColor_FECC68 = 2131099929;
        public static int im_strokeColor_FEEDDA = 2131099930;
        public static int im_strokeColor_FEF2E0 = 2131099931;
        public static int im_strokeColor_FEF4EA = 2131099932;
        public static int im_strokeColor_FFE2E3 = 2131099933;
        public static int im_strokeColor_FFE5A1 = 2131099934;
        public static int im_strokeColor_FFEEEB = 2131099935;
        public static int im_textColor_0063BA = 2131099936;
        public static int im_textColor_11AD52 = 2131099937;
        public static int im_textColor_156DBA = 2131099938;
        public static int im_textColor_204C10 = 2131099939;
        public static int im_textColor_222 = 2131099940;
        public static int im_textColor_22B25C = 2131099941;
        public static int im_textColor_2D2D2D = 2131099942;
        public static int im_textColor_33060A = 2131099943;
        public static int im_textColor_333333 = 2131099944;
        public static int im_textColor_3D3D3D = 2131099945;
        public static int im_textColor_430E7C = 2131099946;
        public static int im_textColor_441E02 = 2131099947;
        public static int im_textColor_447B22 = 2131099948;
        public static int im_textColor_50555C = 2131099949;
        public static int im_textColor_62CC68 = 2131099950;
        public static int im_textColor_650E10 = 2131099951;
        public static int im_textColor_663317 = 2131099952;
        public static int im_textColor_666 = 2131099953;
        public static int im_textColor_690A07 = 2131099954;
        public static int im_textColor_792108 = 2131099955;
        public static int im_textColor_7F0608 = 2131099956;
        public static int im_textColor_80100A = 2131099957;
        public static int im_textColor_82CC5D = 2131099958;
        public static int im_textColor_91B224 = 2131099959;
        public static int im_textColor_948985 = 2131099960;
        public static int im_textColor_99121E = 2131099961;
        public static int im_textColor_999 = 2131099962;
        public static int im_textColor_9E = 2131099963;
        public static int im_textColor_A7A7A7 = 2131099964;
        public static int im_textColor_A93514 = 2131099965;
        public static int im_textColor_AFCC48 = 2131099966;
        public static int im_textColor_B24600 = 2131099967;
        public static int im_textColor_B27F28 = 2131099968;
        public static int im_textColor_B6CC66 = 2131099969;
        public static int im_textColor_BBBBBB = 2131099970;
        public static int im_textColor_BD0201 = 2131099971;
        public static int im_textColor_C3291E = 2131099972;
        public static int im_textColor_C4DEF5 = 2131099973;
        public static int im_textColor_C5 = 2131099974;
        public static int im_textColor_C5923F = 2131099975;
        public static int im_textColor_CB1B1C = 2131099976;
        public static int im_textColor_CCCCCC = 2131099977;
        public static int im_textColor_CCCED3 = 2131099978;
        public static int im_textColor_CFA973 = 2131099979;
        public static int im_textColor_D11C10 = 2131099980;
        public static int im_textColor_D60420 = 2131099981;
        public static int im_textColor_D7F4D7 = 2131099982;
        public static int im_textColor_DDDDDD = 2131099983;
        public static int im_textColor_DF333C = 2131099984;
        public static int im_textColor_E13835 = 2131099985;
        public static int im_textColor_E2D0FC = 2131099986;
        public static int im_textColor_E33A13 = 2131099987;
        public static int im_textColor_E43010 = 2131099988;
        public static int im_textColor_E53235 = 2131099989;
        public static int im_textColor_E5992E = 2131099990;
        public static int im_textColor_E5E5E5 = 2131099991;
        public static int im_textColor_E63B39 = 2131099992;
        public static int im_textColor_E6494E = 2131099993;
        public static int im_textColor_E73F1F = 2131099994;
        public static int im_textColor_E7665B = 2131099995;
        public static int im_textColor_E82832 = 2131099996;
        public static int im_textColor_E93838 = 2131099997;
        public static int im_textColor_EA3131 = 2131099998;
        public static int im_textColor_EA7D70 = 2131099999;
        public static int im_textColor_EC3B59 = 2131100000;
        public static int im_textColor_EC8561 = 2131100001;
        public static int im_textColor_ECC15B = 2131100002;
        public static int im_textColor_EF999D = 2131100003;
        public static int im_textColor_F1F9D1 = 2131100004;
        public static int im_textColor_F54E03 = 2131100005;
        public static int im_textColor_F5C79D = 2131100006;
        public static int im_textColor_F5E8BD = 2131100007;
        public static int im_textColor_F67245 = 2131100008;
        public static int im_textColor_F71950 = 2131100009;
        public static int im_textColor_F74530 = 2131100010;
        public static int im_textColor_F79FA5 = 2131100011;
        public static int im_textColor_F7C047 = 2131100012;
        public static int im_textColor_F7CEC0 = 2131100013;
        public static int im_textColor_F7E1C6 = 2131100014;
        public static int im_textColor_F9812C = 2131100015;
        public static int im_textColor_FA1E33 = 2131100016;
        public static int im_textColor_FA4704 = 2131100017;
        public static int im_textColor_FA4F3B = 2131100018;
        public static int im_textColor_FBDBAB = 2131100019;
        public static int im_textColor_FBE4C5 = 2131100020;
        public static int im_textColor_FBFBF7 = 2131100021;
        public static int im_textColor_FC5B10 = 2131100022;
        public static int im_textColor_FC8630 = 2131100023;
        public static int im_textColor_FCB642 = 2131100024;
        public static int im_textColor_FCDA79 = 2131100025;
        public static int im_textColor_FD3F14 = 2131100026;
        public static int im_textColor_FDB026 = 2131100027;
        public static int im_textColor_FDC366 = 2131100028;
        public static int im_textColor_FDE2BD = 2131100029;
        public static int im_textColor_FDEAC2 = 2131100030;
        public static int im_textColor_FDEBC6 = 2131100031;
        public static int im_textColor_FDF8DD = 2131100032;
        public static int im_textColor_FE3816 = 2131100033;
        public static int im_textColor_FE4A24 = 2131100034;
        public static int im_textColor_FE9A0E = 2131100035;
        public static int im_textColor_FEF2D8 = 2131100036;
        public static int im_textColor_FF0000 = 2131100037;
        public static int im_textColor_FF5811 = 2131100038;
        public static int im_textColor_FF6918 = 2131100039;
        public static int im_textColor_FF7F66 = 2131100040;
        public static int im_textColor_FFAF4E = 2131100041;
        public static int im_textColor_FFED87 = 2131100042;
        public static int im_textColor_FFF5E3 = 2131100043;
        public static int im_textColor_FFF5EF = 2131100044;
        public static int im_textColor_FFF982 = 2131100045;
        public static int im_textColor_FFFCED = 2131100046;
        public static int theme = 2131100568;

        private color() {
        }
    }

    public static final class dimen {
        public static int button_circle_size = 2131165276;
        public static int dialog_ui_round_size = 2131165359;
        public static int item_chat_height = 2131165767;
        public static int item_chat_inner_height = 2131165768;
        public static int line_size = 2131165772;

        private dimen() {
        }
    }

    public static final class drawable {
        public static int ad_charge_button = 2131230805;
        public static int ad_charge_title_en = 2131230806;
        public static int add_ic = 2131230807;
        public static int anim_mic = 2131230808;
        public static int arrows_bottom_ic = 2131230809;
        public static int arrows_left_ic = 2131230810;
        public static int arrows_right_ic = 2131230811;
        public static int arrows_top_ic = 2131230812;
        public static int audio_animation_left_list = 2131230813;
        public static int audio_animation_right_list = 2131230814;
        public static int audio_play = 2131230815;
        public static int audio_state_one = 2131230816;
        public static int audio_state_two = 2131230817;
        public static int audio_stop = 2131230818;
        public static int audio_three = 2131230819;
        public static int bg_ad_charge = 2131230825;
        public static int bg_ai_answer = 2131230826;
        public static int bg_ai_answer_hint = 2131230827;
        public static int bg_ai_main = 2131230828;
        public static int bg_auto_over = 2131230829;
        public static int bg_charge_hint2_en = 2131230830;
        public static int bg_charge_hint2_limit = 2131230831;
        public static int bg_charge_hint_en = 2131230832;
        public static int bg_charge_success_en = 2131230833;
        public static int bg_chat_card = 2131230834;
        public static int bg_chat_charge = 2131230835;
        public static int bg_content_vip = 2131230836;
        public static int bg_default_service_video = 2131230837;
        public static int bg_dialog_coupon = 2131230838;
        public static int bg_dialog_coupon_btn = 2131230839;
        public static int bg_dialog_coupon_item = 2131230840;
        public static int bg_dialog_coupon_star = 2131230841;
        public static int bg_dialog_lose_shine = 2131230842;
        public static int bg_dialog_vip = 2131230843;
        public static int bg_dialog_win_shine = 2131230844;
        public static int bg_dialog_withdraw = 2131230845;
        public static int bg_dialog_withdraw_center = 2131230846;
        public static int bg_dialog_withdraw_coin = 2131230847;
        public static int bg_dialog_withdraw_en = 2131230848;
        public static int bg_dialog_withdraw_star = 2131230849;
        public static int bg_dialog_withdraw_sure = 2131230850;
        public static int bg_dice_button = 2131230851;
        public static int bg_dice_countdown3 = 2131230852;
        public static int bg_dice_desc_head = 2131230853;
        public static int bg_dice_hint2_en = 2131230854;
        public static int bg_dice_hint_en = 2131230855;
        public static int bg_dice_history = 2131230856;
        public static int bg_dice_history_big = 2131230857;
        public static int bg_dice_history_small = 2131230858;
        public static int bg_dice_war = 2131230859;
        public static int bg_experience_dialog_en = 2131230860;
        public static int bg_experience_title_en = 2131230861;
        public static int bg_first_charge_hint_en = 2131230862;
        public static int bg_fund_record = 2131230863;
        public static int bg_group_qrcode = 2131230864;
        public static int bg_head_send_bomb = 2131230865;
        public static int bg_head_send_ll = 2131230866;
        public static int bg_head_send_lucky = 2131230867;
        public static int bg_head_send_re = 2131230868;
        public static int bg_head_vip_continue = 2131230869;
        public static int bg_head_vip_success = 2131230870;
        public static int bg_letter_dialog = 2131230871;
        public static int bg_limited_en = 2131230872;
        public static int bg_message_mask = 2131230873;
        public static int bg_my_coupon = 2131230874;
        public static int bg_my_coupon_used = 2131230875;
        public static int bg_need_charge = 2131230876;
        public static int bg_not_enough = 2131230877;
        public static int bg_red_war = 2131230878;
        public static int bg_result_bonus = 2131230879;
        public static int bg_result_cash = 2131230880;
        public static int bg_result_reward = 2131230881;
        public static int bg_scan_line = 2131230882;
        public static int bg_splash = 2131230883;
        public static int bg_text_gradient = 2131230884;
        public static int bg_update_version = 2131230885;
        public static int bg_update_vip_content_en = 2131230886;
        public static int bg_update_vip_en = 2131230887;
        public static int bg_video_hint = 2131230888;
        public static int bg_vip_continue_en = 2131230889;
        public static int bg_vip_success_en = 2131230890;
        public static int bg_voice_popup = 2131230891;
        public static int bg_withdraw_hint_en = 2131230892;
        public static int btn_auto_left = 2131230894;
        public static int btn_auto_right = 2131230895;
        public static int btn_charge_hint = 2131230896;
        public static int btn_first_charge_hint = 2131230901;
        public static int btn_recharge_go_normal = 2131230906;
        public static int btn_send_ll_red = 2131230907;
        public static int btn_send_re_red = 2131230908;
        public static int btn_shake_dice = 2131230909;
        public static int btn_update_vip = 2131230910;
        public static int button_circle_selector = 2131230911;
        public static int button_horizon_off = 2131230912;
        public static int button_horizon_on = 2131230913;
        public static int button_horizon_selector = 2131230914;
        public static int button_rect_selector = 2131230915;
        public static int button_withdraw_hint = 2131230916;
        public static int camera_ic = 2131230919;
        public static int char_desc_level = 2131230921;
        public static int char_desc_level_gray = 2131230922;
        public static int charge_selector = 2131230923;
        public static int chat_desc_add = 2131230924;
        public static int chat_desc_arrow_left = 2131230925;
        public static int chat_desc_audio = 2131230926;
        public static int chat_desc_face = 2131230927;
        public static int chat_desc_more = 2131230928;
        public static int chat_desc_readpacket = 2131230929;
        public static int chat_desc_remind = 2131230930;
        public static int chat_desc_service_bg = 2131230931;
        public static int chat_desc_top = 2131230932;
        public static int chat_fullreturn_float_icon = 2131230933;
        public static int chat_group_need_member = 2131230934;
        public static int chat_item_delete_en = 2131230935;
        public static int chat_list_add = 2131230936;
        public static int chat_list_red_packet = 2131230937;
        public static int chat_list_search = 2131230938;
        public static int chat_list_top = 2131230939;
        public static int chat_more_notify_switch_open = 2131230940;
        public static int chat_more_redpacket_close_btn = 2131230941;
        public static int chat_redpacket_fullreturn_popup_en = 2131230942;
        public static int check_choose_friend = 2131230944;
        public static int check_disable_friend = 2131230945;
        public static int checkbox_checked_ic = 2131230946;
        public static int checkbox_disable_ic = 2131230947;
        public static int checkbox_selector = 2131230948;
        public static int checkbox_selector_group = 2131230949;
        public static int circle_bg = 2131230950;
        public static int circle_selector = 2131230951;
        public static int close_icon = 2131230952;
        public static int compound_normal_ic = 2131230995;
        public static int contact_search = 2131230996;
        public static int contact_top_info = 2131230997;
        public static int contact_top_search = 2131230998;
        public static int countdown_color_selector = 2131230999;
        public static int countdown_selector = 2131231000;
        public static int delete_ic = 2131231001;
        public static int dialog_close = 2131231010;
        public static int dialog_input_bg = 2131231011;
        public static int dialog_permission = 2131231012;
        public static int dice1 = 2131231013;
        public static int dice2 = 2131231014;
        public static int dice3 = 2131231015;
        public static int dice4 = 2131231016;
        public static int dice5 = 2131231017;
        public static int dice6 = 2131231018;
        public static int dice_cup_base = 2131231019;
        public static int dice_cup_lid = 2131231020;
        public static int experience_star = 2131231021;
        public static int experience_star_two = 2131231022;
    }

    public static final class string {
        public static int s_chat_ai_create_text=0x7f100295, s_chat_ai_create_text_hint=0x7f100296, s_chat_ai_create_voice=0x7f100297,
            s_chat_ai_create_voice_hint=0x7f100298, s_chat_ai_main_et_hint=0x7f100299, s_chat_ai_main_hint=0x7f10029a,
            s_chat_ai_main_hint2=0x7f10029b, s_chat_ai_no_picture_hint=0x7f10029c, s_chat_ai_pic_seeking=0x7f10029d,
            s_chat_ai_pic_seeking_hint=0x7f10029e, s_chat_ai_picture_oversize_hint=0x7f10029f, s_chat_ai_send=0x7f1002a0,
            s_chat_ai_send_hint=0x7f1002a1, s_chat_ai_send_hint2=0x7f1002a2, s_chat_ai_send_thinking=0x7f1002a3,
            s_chat_cancel_voice=0x7f1002a4, s_chat_cancel_voice_too_short=0x7f1002a5,
            s_chat_cancel_voice_touch_off=0x7f1002a6, s_chat_card_send_message=0x7f1002a7,
            s_chat_contact_title=0x7f1002a8, s_chat_content_BLACK_ADDED_NTF=0x7f1002a9,
            s_chat_content_BLACK_DELETED_NTF=0x7f1002aa, s_chat_content_BURN_AFTER_READING_NTF=0x7f1002ab,
            s_chat_content_CONVERSATION_CHANGE_NTF=0x7f1002ac, s_chat_content_FRIEND_ADDED_NTF=0x7f1002ad,
            s_chat_content_FRIEND_APPLICATION_NTF=0x7f1002ae, s_chat_content_FRIEND_APPLICATION_REJECTED_NTF=0x7f1002af,
            s_chat_content_FRIEND_DELETED_NTF=0x7f1002b0, s_chat_content_FRIEND_REMARK_SET_NTF=0x7f1002b1,
            s_chat_content_GROUP_ANNOUNCEMENT_NTF=0x7f1002b2, s_chat_content_GROUP_APPLICATION_ACCEPTED_NTF=0x7f1002b3,
            s_chat_content_GROUP_APPLICATION_REJECTED_NTF=0x7f1002b4, s_chat_content_GROUP_CANCEL_MUTED_NTF=0x7f1002b5,
            s_chat_content_GROUP_INFO_SET_NTF=0x7f1002b6, s_chat_content_GROUP_MEMBER_CANCEL_MUTED_NTF=0x7f1002b7,
            s_chat_content_GROUP_MEMBER_INFO_CHANGED_NTF=0x7f1002b8, s_chat_content_GROUP_MEMBER_MUTED_NTF=0x7f1002b9,
            s_chat_content_GROUP_MUTED_NTF=0x7f1002ba, s_chat_content_GROUP_NAME_CHANGED_NTF=0x7f1002bb,
            s_chat_content_GROUP_OWNER_TRANSFERRED_NTF=0x7f1002bc, s_chat_content_Group=0x7f1002bd,
            s_chat_content_Group_created=0x7f1002be, s_chat_content_JOIN_GROUP_APPLICATION_NTF=0x7f1002bf,
            s_chat_content_MEMBER_KICKED_NTF=0x7f1002c0, s_chat_content_NEW_MESSAGE_DEFAULT=0x7f1002c1,
            s_chat_content_OA_NTF=0x7f1002c2, s_chat_content_QUIT_NTF=0x7f1002c3,
            s_chat_content_REVOKE_MESSAGE_NTF=0x7f1002c4, s_chat_content_SOMEONE_NEW=0x7f1002c5,
            s_chat_content_SOMEONE_QUIT_NTF=0x7f1002c6, s_chat_content_USERINFO_UPDATED_NTF=0x7f1002c7,
            s_chat_content_copy=0x7f1002c8, s_chat_content_delete=0x7f1002c9,
            s_chat_content_delete_only_admin=0x7f1002ca, s_chat_content_delete_only_own=0x7f1002cb,
            s_chat_content_draft=0x7f1002cc, s_chat_content_group_notice=0x7f1002cd,
            s_chat_content_make=0x7f1002ce, s_chat_content_new_conversation=0x7f1002cf,
            s_chat_content_pin=0x7f1002d0, s_chat_content_pin_message=0x7f1002d1,
            s_chat_content_red_packet=0x7f1002d2, s_chat_content_save=0x7f1002d3,
            s_chat_content_share=0x7f1002d4, s_chat_content_share_chat_list=0x7f1002d5,
            s_chat_content_share_from_chat_list=0x7f1002d6, s_chat_content_share_from_contact=0x7f1002d7,
            s_chat_content_share_search=0x7f1002d8, s_chat_content_share_success=0x7f1002d9,
            s_chat_content_share_to=0x7f1002da, s_chat_content_trans=0x7f1002db,
            s_chat_content_type_FRIEND_APPLICATION_APPROVED_NTF=0x7f1002dc, s_chat_content_type_GROUP_CREATED_NTF=0x7f1002dd,
            s_chat_content_type_GROUP_DISBAND_NTF=0x7f1002de, s_chat_content_type_INVITED_NTF=0x7f1002df,
            s_chat_content_type_MEMBER_CHANGE_NTF=0x7f1002e0, s_chat_content_type_MEMBER_ENTER_NTF=0x7f1002e1,
            s_chat_content_type_MEMBER_ENTER_NTF_default=0x7f1002e2, s_chat_content_type_MEMBER_INVITED_NTF=0x7f1002e3,
            s_chat_content_type_back=0x7f1002e4, s_chat_content_type_card=0x7f1002e5,
            s_chat_content_type_file=0x7f1002e6, s_chat_content_type_group_notice=0x7f1002e7,
            s_chat_content_type_image=0x7f1002e8, s_chat_content_type_location=0x7f1002e9,
            s_chat_content_type_message=0x7f1002ea, s_chat_content_type_new_message=0x7f1002eb,
            s_chat_content_type_new_message_no_block=0x7f1002ec, s_chat_content_type_together=0x7f1002ed,
            s_chat_content_type_transfer=0x7f1002ee, s_chat_content_type_transfer_over=0x7f1002ef,
            s_chat_content_type_transfer_receive=0x7f1002f0, s_chat_content_type_transfer_send=0x7f1002f1,
            s_chat_content_type_video=0x7f1002f2, s_chat_content_voice=0x7f1002f3,
            s_chat_create_by_ai_hint=0x7f1002f4, s_chat_create_file_fail=0x7f1002f5,
            s_chat_dialog_charge_button=0x7f1002f6, s_chat_dialog_charge_hint=0x7f1002f7,
            s_chat_dialog_charge_title=0x7f1002f8, s_chat_dialog_collect=0x7f1002f9,
            s_chat_dialog_contact_title=0x7f1002fa, s_chat_dialog_group=0x7f1002fb,
            s_chat_dialog_no=0x7f1002fc, s_chat_dialog_red_record_title=0x7f1002fd,
            s_chat_dialog_yes=0x7f1002fe, s_chat_edit_question_empty_hint=0x7f1002ff,
            s_chat_end_voice_send=0x7f100300, s_chat_forward_result=0x7f100301,
            s_chat_forward_select_none=0x7f100302, s_chat_forward_sending=0x7f100303,
            s_chat_group_notice_edit=0x7f100304, s_chat_group_notice_unpin=0x7f100305,
            s_chat_group_notice_unpin_title=0x7f100306, s_chat_list_load_failed=0x7f100307,
            s_chat_list_remind=0x7f100308, s_chat_list_remind_cancel=0x7f100309,
            s_chat_list_remind_cancel_hint=0x7f10030a, s_chat_list_remind_cancel_success=0x7f10030b,
            s_chat_list_remind_hint=0x7f10030c, s_chat_list_remind_success=0x7f10030d,
            s_chat_list_top=0x7f10030e, s_chat_list_top_cancel=0x7f10030f,
            s_chat_list_top_cancel_hint=0x7f100310, s_chat_list_top_cancel_success=0x7f100311,
            s_chat_list_top_hint=0x7f100312, s_chat_list_top_success=0x7f100313,
            s_chat_local_history_delete_hint=0x7f100314, s_chat_local_history_delete_title=0x7f100315,
            s_chat_menu_contact=0x7f100316, s_chat_menu_exchange=0x7f100317,
            s_chat_menu_gallery=0x7f100318, s_chat_menu_photo=0x7f100319,
            s_chat_menu_video=0x7f10031a, s_chat_need_edit_text=0x7f10031b,
            s_chat_need_permission_take_audio=0x7f10031c, s_chat_need_permission_take_video=0x7f10031d,
            s_chat_no_member=0x7f10031e, s_chat_no_result=0x7f10031f,
            s_chat_notice_title_def=0x7f100320, s_chat_press_to_speak=0x7f100321,
            s_chat_red_record_title=0x7f100322, s_chat_search=0x7f100323,
            s_chat_send_empty_message_hint=0x7f100324, s_chat_send_msg_fail=0x7f100325,
            s_chat_send_msg_link_fail=0x7f100326, s_chat_service_guess=0x7f100327,
            s_chat_start_voice_touch_down=0x7f100328, s_chat_title=0x7f100329,
            s_chat_type_group=0x7f10032a, s_chat_withdraw_cancel=0x7f10032b,
            s_chat_withdraw_hint=0x7f10032c, s_chat_withdraw_hint2=0x7f10032d,
            s_chat_withdraw_hint3=0x7f10032e, s_chat_withdraw_hint4=0x7f10032f,
            s_chat_withdraw_hint5=0x7f100330, s_chat_withdraw_hint5_key=0x7f100331,
            s_chat_withdraw_title=0x7f100332, s_chat_withdraw_title2=0x7f100333,
            s_contact_apply_friend=0x7f100334, s_contact_apply_status_add=0x7f100335,
            s_contact_apply_status_added=0x7f100336, s_contact_apply_status_applied=0x7f100337,
            s_contact_apply_status_refuse=0x7f100338, s_contact_apply_status_refused=0x7f100339,
            s_contact_apply_tip=0x7f10033a, s_contact_apply_title=0x7f10033b,
            s_contact_group_join=0x7f10033c, s_contact_group_join_failed_balance_hint=0x7f10033d,
            s_contact_group_join_failed_balance_hint2=0x7f10033e, s_contact_group_no_notice_hint=0x7f10033f,
            s_contact_group_notice_hint=0x7f100340, s_contact_info_copy_name_success=0x7f100341,
            s_contact_info_copy_phone_success=0x7f100342, s_contact_info_title=0x7f100343,
            s_contact_info_user_add=0x7f100344, s_contact_info_user_black=0x7f100345,
            s_contact_info_user_black_off=0x7f100346, s_contact_info_user_black_off_success=0x7f100347,
            s_contact_info_user_black_success=0x7f100348, s_contact_info_user_delete=0x7f100349,
            s_contact_info_user_delete_button=0x7f10034a, s_contact_info_user_delete_hint=0x7f10034b,
            s_contact_info_user_delete_success=0x7f10034c, s_contact_info_user_email=0x7f10034d,
            s_contact_info_user_fail=0x7f10034e, s_contact_info_user_group_created=0x7f10034f,
            s_contact_info_user_mobile=0x7f100350, s_contact_info_user_name=0x7f100351,
            s_contact_info_user_no_nickname=0x7f100352, s_contact_info_user_no_notice_hint=0x7f100353,
            s_contact_info_user_notice_hint=0x7f100354, s_contact_info_user_phone=0x7f100355,
            s_contact_info_user_remark=0x7f100356, s_contact_invite_register=0x7f100357,
            s_contact_my_friend=0x7f100358, s_contact_my_group=0x7f100359,
            s_contact_my_group_create=0x7f10035a, s_contact_my_group_join=0x7f10035b,
            s_contact_phone_contact_fail=0x7f10035c, s_contact_title=0x7f10035d,
            s_coupon_can_use=0x7f10035e, s_coupon_dialog_content_bonus=0x7f10035f,
            s_coupon_dialog_content_bonus_get=0x7f100360, s_coupon_dialog_content_grab=0x7f100361,
            s_coupon_dialog_content_send=0x7f100362, s_coupon_dialog_hint=0x7f100363,
            s_coupon_dialog_hint2=0x7f100364, s_coupon_dialog_join=0x7f100365,
            s_coupon_dialog_title=0x7f100366, s_coupon_dialog_title_bonus=0x7f100367,
            s_coupon_dialog_title_grab=0x7f100368, s_coupon_dialog_title_send=0x7f100369,
            s_coupon_first=0x7f10036a, s_coupon_first_balance_menu=0x7f10036b,
            s_coupon_first_coupon_menu=0x7f10036c, s_coupon_grab=0x7f10036d,
            s_coupon_grab_coupon=0x7f10036e, s_coupon_grab_use=0x7f10036f,
            s_coupon_left_times=0x7f100370, s_coupon_my=0x7f100371,
            s_coupon_pieces=0x7f100372, s_coupon_send=0x7f100373,
            s_coupon_send_coupon=0x7f100374, s_coupon_send_use=0x7f100375,
            s_coupon_setting=0x7f100376, s_coupon_single_use=0x7f100377,
            s_coupon_single_use_lucky=0x7f100378, s_coupon_title=0x7f100379,
            s_coupon_use_time=0x7f10037a, s_coupon_used=0x7f10037b,
            s_create_group_create_fail=0x7f10037c, s_create_group_create_member_count=0x7f10037d,
            s_create_group_create_sb=0x7f10037e, s_create_group_create_success=0x7f10037f,
            s_create_group_desc=0x7f100380, s_create_group_desc_input_tip=0x7f100381,
            s_create_group_dice_packet_count=0x7f100382, s_create_group_member_count=0x7f100383,
            s_create_group_member_count_select=0x7f100384, s_create_group_name=0x7f100385,
            s_create_group_name_hint=0x7f100386, s_create_group_name_input_tip=0x7f100387,
            s_create_group_private=0x7f100388, s_create_group_private_tip=0x7f100389,
            s_create_group_public=0x7f10038a, s_create_group_public_tip=0x7f10038b,
            s_create_group_red_packet_count=0x7f10038c, s_create_group_select_one=0x7f10038d,
            s_create_group_title=0x7f10038e, s_create_group_vip_amount_help_desc1=0x7f10038f,
            s_create_group_vip_amount_help_desc2=0x7f100390, s_create_group_vip_amount_help_desc3=0x7f100391,
            s_create_group_vip_amount_help_desc4=0x7f100392, s_create_group_vip_amount_help_title=0x7f100393,
            s_create_group_vip_amount_help_title1=0x7f100394, s_create_group_vip_amount_help_title2=0x7f100395,
            s_create_group_vip_amount_help_title3=0x7f100396, s_create_group_vip_amount_help_title4=0x7f100397,
            s_create_group_vip_amount_hint=0x7f100398, s_create_group_vip_create_hint=0x7f100399,
            s_create_group_vip_create_member_count=0x7f10039a, s_dialog_admin_manage_add_max_hint=0x7f10039b,
            s_dialog_admin_manage_add_success=0x7f10039c, s_dialog_admin_manage_menu_add=0x7f10039d,
            s_dialog_admin_manage_menu_delete=0x7f10039e, s_dialog_admin_manage_menu_edit=0x7f10039f,
            s_dialog_admin_manage_menu_kick=0x7f1003a0, s_dialog_admin_manage_menu_mute=0x7f1003a1,
            s_dialog_admin_manage_menu_notice=0x7f1003a2, s_dialog_admin_manage_menu_pin=0x7f1003a3,
            s_dialog_admin_manage_menu_remove=0x7f1003a4, s_dialog_admin_manage_menu_save=0x7f1003a5,
            s_dialog_admin_manage_remove_success=0x7f1003a6, s_dialog_admin_manage_second=0x7f1003a7,
            s_dialog_admin_manage_title=0x7f1003a8, s_dice_countdown=0x7f1003a9,
            s_dice_lose=0x7f1003aa, s_dice_no_history=0x7f1003ab,
            s_dice_open=0x7f1003ac, s_dice_overtime=0x7f1003ad,
            s_dice_players=0x7f1003ae, s_dice_win=0x7f1003af,
            s_edit_fail=0x7f1003b0, s_edit_success=0x7f1003b1,
            s_exchange_amount=0x7f1003b2, s_exchange_amount_hint=0x7f1003b3,
            s_exchange_balance=0x7f1003b4, s_exchange_enter_pay_password=0x7f1003b5,
            s_exchange_go_setting=0x7f1003b6, s_exchange_need_set_password=0x7f1003b7,
            s_exchange_to=0x7f1003b8, s_experience_button=0x7f1003b9,
            s_experience_money=0x7f1003ba, s_experience_money_tile=0x7f1003bb,
            s_experience_title=0x7f1003bc, s_explain_grab_bomb=0x7f1003bd,
            s_explain_next_bomb=0x7f1003be, s_explain_next_grab_list_result=0x7f1003bf,
            s_explain_next_no_bomb=0x7f1003c0, s_explain_red_bomb=0x7f1003c1,
            s_explain_result_bomb=0x7f1003c2, s_explain_result_bomb2=0x7f1003c3,
            s_explain_result_no_bomb=0x7f1003c4, s_explain_result_no_bomb2=0x7f1003c5,
            s_fund_record_amount=0x7f1003c6, s_fund_record_amount_hint=0x7f1003c7,
            s_fund_record_amount_send_hint=0x7f1003c8, s_fund_record_balance=0x7f1003c9,
            s_fund_record_detail=0x7f1003ca, s_fund_record_ex=0x7f1003cb,
            s_fund_record_grab_red=0x7f1003cc, s_fund_record_red_packet=0x7f1003cd,
            s_fund_record_send_red=0x7f1003ce, s_fund_record_total=0x7f1003cf,
            s_fund_record_type0=0x7f1003d0, s_fund_record_type1=0x7f1003d1,
            s_fund_record_type10=0x7f1003d2, s_fund_record_type11=0x7f1003d3,
            s_fund_record_type12=0x7f1003d4, s_fund_record_type13=0x7f1003d5,
            s_fund_record_type2=0x7f1003d6, s_fund_record_type3=0x7f1003d7,
            s_fund_record_type4=0x7f1003d8, s_fund_record_type5=0x7f1003d9,
            s_fund_record_type6=0x7f1003da, s_fund_record_type7=0x7f1003db,
            s_fund_record_type8=0x7f1003dc, s_fund_record_type9=0x7f1003dd,
            s_group_copy_success=0x7f1003de, s_group_link_copy_success=0x7f1003df,
            s_group_private=0x7f1003e0, s_group_public=0x7f1003e1,
            s_group_qrcode_create_error=0x7f1003e2, s_group_qrcode_create_fail=0x7f1003e3,
            s_group_qrcode_hint=0x7f1003e4, s_group_qrcode_screenshot_error=0x7f1003e5,
            s_group_qrcode_screenshot_fail=0x7f1003e6, s_group_qrcode_screenshot_success=0x7f1003e7,
            s_group_qrcode_share_to=0x7f1003e8, s_group_qrcode_text=0x7f1003e9,
            s_group_qrcode_title=0x7f1003ea, s_group_setting=0x7f1003eb,
            s_group_setting_close_bomb=0x7f1003ec, s_group_setting_close_bomb_content=0x7f1003ed,
            s_group_setting_close_dice=0x7f1003ee, s_group_setting_close_dice_content=0x7f1003ef,
            s_group_setting_close_hint=0x7f1003f0, s_guide_Done=0x7f1003f1,
            s_guide_bottom_red=0x7f1003f2, s_guide_check_group=0x7f1003f3,
            s_guide_enter_bomb=0x7f1003f4, s_guide_grab_red=0x7f1003f5,
            s_guide_grab_red_number=0x7f1003f6, s_guide_mark_group=0x7f1003f7,
            s_guide_next=0x7f1003f8, s_guide_red_grab_finish=0x7f1003f9,
            s_guide_red_list=0x7f1003fa, s_guide_red_list_smooth=0x7f1003fb,
            s_guide_red_send_finish=0x7f1003fc, s_guide_red_start_grab=0x7f1003fd,
            s_guide_select_coupon=0x7f1003fe, s_guide_send_red=0x7f1003ff,
            s_guide_send_red_number=0x7f100400, s_guide_set_password=0x7f100401,
            s_guide_set_password_finish=0x7f100402, s_guide_skip=0x7f100403,
            s_guide_start_send=0x7f100404, s_hello=0x7f100405,
            s_hint_group_error=0x7f100406, s_invite_friend_hint=0x7f100407,
            s_invite_friend_title=0x7f100408, s_list_redCount_fail=0x7f100409,
            s_list_redList_fail=0x7f10040a, s_list_redList_grabbed=0x7f10040b,
            s_list_redList_grabbed_finish=0x7f10040c, s_list_redList_no=0x7f10040d,
            s_list_redList_over=0x7f10040e, s_login_facebook_login=0x7f10040f,
            s_login_forget_password=0x7f100410, s_login_get_verifyCode=0x7f100411,
            s_login_google_login=0x7f100412, s_login_have_account=0x7f100413,
            s_login_input_password=0x7f100414;
    }

    private R() {
    }
}
