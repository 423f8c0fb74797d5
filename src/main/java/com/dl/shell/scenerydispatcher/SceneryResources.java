/*
 * Supplies fixed integer identifiers that other code passes around to name layouts, views,
 * drawables, styleable attributes, strings and an array, grouped into six nested holder classes.
 * Nothing here runs logic or keeps changing state. Every int field is a compile-time constant, so
 * the compiler copies its value into each caller, and an edited value reaches a caller only once
 * that caller is recompiled. The two int[] fields in StyleableIds are the exception: each array is
 * built once when StyleableIds is initialized, and every reader gets that same array object.
 * Callers should reach a value through its field rather than through the bare number.
 */
package com.dl.shell.scenerydispatcher;

/**
 * Final, so no subclass can add or shadow constants. It declares no fields of its own and acts
 * only as the namespace that qualifies the nested classes, as in SceneryResources.LayoutIds.
 */
public final class SceneryResources {
    /**
     * Values rise in the order the fields are listed but leave gaps. For example,
     * activity_grid_recommed is 2130968579 and the next field is 2130968694, so no identifier can
     * be derived from another by adding a fixed offset.
     */
    public static final class LayoutIds {
        /**
         * Renaming a field makes every caller fail to compile, which is easy to spot. Changing a
         * number compiles cleanly and, once callers are rebuilt, quietly points them at a
         * different identifier.
         */
        public static final int activity_grid_recommed = 2130968579;
        /**
         * The fifteen renrelix_ layout fields form an unbroken run from 2130968694 to 2130968708,
         * one apart each. Arithmetic over that run would still go wrong as soon as one entry is
         * renumbered, so refer to each by its field.
         */
        public static final int renrelix_adbanner_layout = 2130968694;
        public static final int renrelix_adcontact_layout = 2130968695;
        public static final int renrelix_adhalf_layout = 2130968696;
        public static final int renrelix_call_info_layout = 2130968697;
        public static final int renrelix_fakespam_card_layout2 = 2130968698;
        public static final int renrelix_identify_layout = 2130968699;
        public static final int renrelix_identify_received_layout = 2130968700;
        public static final int renrelix_onlynumcard_layout = 2130968701;
        public static final int renrelix_record_layout = 2130968702;
        public static final int renrelix_remind_layout = 2130968703;
        public static final int renrelix_spammiss_card_layout = 2130968704;
        public static final int renrelix_spamoffhook_card_layout = 2130968705;
        public static final int renrelix_strangecard_layout = 2130968706;
        public static final int renrelix_tag_layout = 2130968707;
        public static final int renrelix_toast_layout = 2130968708;
        /**
         * fragment_recommend is 2130968719, eleven above renrelix_toast_layout at 2130968708, so
         * the contiguous run above ends there.
         */
        public static final int fragment_recommend = 2130968719;
        public static final int refluxdialogactivity_layout = 2130968779;
        public static final int refluxdialogfragment_layout = 2130968780;
        public static final int refluxnotification_layout = 2130968781;
        /**
         * shell_dialogactivity 2130968815 and shell_dl_dialog_fragment_layout 2130968816 are
         * adjacent values, just as the three reflux layouts run 2130968779 to 2130968781. Each is
         * still a separate identifier.
         */
        public static final int shell_dialogactivity = 2130968815;
        public static final int shell_dl_dialog_fragment_layout = 2130968816;
        public static final int suspect_spam_offhook_layout = 2130968827;
    }

    /**
     * Unlike LayoutIds, source order here does not follow value. ad_dialogview 2131624760 is
     * listed before the smaller btn_download 2131624519, so finding the lowest or highest id means
     * comparing every value. All values in this file are positive and below Integer.MAX_VALUE
     * 2147483647, so they fit in an int without sign problems.
     */
    public static final class ViewIds {
        public static final int ad_dialogview = 2131624760;
        public static final int btn_download = 2131624519;
        public static final int content = 2131624067;
        public static final int dialog_btn_text = 2131624692;
        public static final int dialog_close = 2131624693;
        public static final int dialog_content = 2131624690;
        public static final int dialog_jump_view = 2131624691;
        public static final int dialog_title = 2131624171;
        /**
         * Every du_caller_ view id lies between 2131624430 and 2131624486. That span also holds
         * renrelix_adChoices 2131624434, record_content_tv 2131624469 and spam_hook_number_tv
         * 2131624479, so a range test cannot tell whether an id came from a du_caller_ field.
         */
        public static final int du_caller_ad = 2131624430;
        public static final int du_caller_banner_desc = 2131624435;
        public static final int du_caller_banner_download = 2131624432;
        public static final int du_caller_banner_icon = 2131624431;
        public static final int du_caller_banner_title = 2131624433;
        public static final int du_caller_btn = 2131624468;
        public static final int du_caller_btn_notspam = 2131624461;
        public static final int du_caller_btn_spam = 2131624460;
        /**
         * This du_caller_call_icon is 2131624464, while DrawableIds.du_caller_call_icon is
         * 2130837823. Because the short names match, always write out the enclosing class; using
         * the wrong one passes a different number.
         */
        public static final int du_caller_call_icon = 2131624464;
        public static final int du_caller_call_info = 2131624447;
        public static final int du_caller_call_info_act = 2131624448;
        public static final int du_caller_call_info_close = 2131624459;
        public static final int du_caller_call_info_icon = 2131624438;
        public static final int du_caller_call_info_number = 2131624443;
        public static final int du_caller_call_info_rl = 2131624463;
        public static final int du_caller_call_info_server = 2131624442;
        public static final int du_caller_call_info_time = 2131624436;
        public static final int du_caller_call_loc = 2131624440;
        public static final int du_caller_call_spam_loc_ll = 2131624457;
        public static final int du_caller_call_tag = 2131624441;
        public static final int du_caller_call_title = 2131624439;
        public static final int du_caller_close = 2131624470;
        public static final int du_caller_content = 2131624480;
        public static final int du_caller_half_download = 2131624446;
        public static final int du_caller_half_icon = 2131624445;
        public static final int du_caller_half_img = 2131624444;
        public static final int du_caller_info = 2131624451;
        public static final int du_caller_info_rl = 2131624437;
        public static final int du_caller_name = 2131624465;
        public static final int du_caller_number = 2131624467;
        public static final int du_caller_phone_call = 2131624478;
        public static final int du_caller_remind_call_icon = 2131624473;
        public static final int du_caller_remind_call_type = 2131624471;
        public static final int du_caller_remind_loc = 2131624475;
        public static final int du_caller_remind_name = 2131624474;
        public static final int du_caller_remind_number = 2131624476;
        public static final int du_caller_remind_server = 2131624477;
        public static final int du_caller_remind_time = 2131624472;
        public static final int du_caller_spam_icon = 2131624452;
        public static final int du_caller_spam_info = 2131624453;
        public static final int du_caller_spam_loc = 2131624458;
        public static final int du_caller_spam_missed = 2131624449;
        public static final int du_caller_spam_number = 2131624454;
        public static final int du_caller_spam_server = 2131624455;
        public static final int du_caller_spam_spam = 2131624456;
        public static final int du_caller_spam_time = 2131624450;
        public static final int du_caller_strange_title = 2131624481;
        public static final int du_caller_tag_others = 2131624486;
        public static final int du_caller_tag_scam = 2131624485;
        public static final int du_caller_tag_services = 2131624484;
        public static final int du_caller_tag_spam = 2131624483;
        public static final int du_caller_tag_title = 2131624482;
        public static final int du_caller_time = 2131624462;
        public static final int du_caller_tip = 2131624466;
        public static final int renrelix_adChoices = 2131624434;
        public static final int fl_content_contianer = 2131624065;
        public static final int formatNumber_tv = 2131624788;
        public static final int fragment_main_dialog = 2131624755;
        public static final int image_header = 2131624761;
        public static final int image_header_textview = 2131624762;
        public static final int install_btn_textview = 2131624759;
        public static final int iv_back = 2131624063;
        public static final int iv_big_image = 2131624516;
        public static final int jump_to_google_play = 2131624758;
        public static final int ll_title_container = 2131624062;
        /**
         * The four notification_ fields hold 2131623943, 2131623944, 2131623945 and 2131623947.
         * 2131623946 is not among them, so notification_title is not notification_icon plus one.
         */
        public static final int notification_button = 2131623943;
        public static final int notification_content = 2131623944;
        public static final int notification_icon = 2131623945;
        public static final int notification_title = 2131623947;
        public static final int record_content_tv = 2131624469;
        public static final int spam_hook_number_tv = 2131624479;
        public static final int spam_no = 2131624789;
        public static final int spam_yes = 2131624790;
        public static final int tv_decs = 2131624518;
        public static final int tv_provided = 2131624520;
        public static final int tv_tip = 2131624517;
        public static final int tv_titl_name = 2131624064;
        public static final int warning_icon_view = 2131624757;
        /**
         * light, thin and translucent_view come after the alphabetical run. light 2131623983 and
         * thin 2131623984 are far below translucent_view 2131624756, so position in the source
         * says nothing about size.
         */
        public static final int light = 2131623983;
        public static final int thin = 2131623984;
        public static final int translucent_view = 2131624756;
    }

    /**
     * Here the fields do appear in rising value order, from choice 2130837597 up to white_card_bg
     * 2130838494.
     */
    public static final class DrawableIds {
        /**
         * choice is 223 below du_caller_blue_btn_bg 2130837820, which starts the du_caller_ block
         * running to 2130837843.
         */
        public static final int choice = 2130837597;
        public static final int du_caller_blue_btn_bg = 2130837820;
        public static final int du_caller_blue_btn_bg2 = 2130837821;
        public static final int du_caller_blue_header_bg = 2130837822;
        public static final int du_caller_call_icon = 2130837823;
        public static final int du_caller_green_btn_bg = 2130837824;
        public static final int du_caller_green_btn_selector = 2130837825;
        public static final int du_caller_green_pressed_btn_bg = 2130837826;
        public static final int du_caller_loc = 2130837827;
        public static final int du_caller_orgin_btn_bg = 2130837828;
        public static final int du_caller_other_icon = 2130837829;
        public static final int du_caller_other_presed_icon = 2130837830;
        public static final int du_caller_red_btn_bg = 2130837831;
        public static final int du_caller_right_ad = 2130837832;
        public static final int du_caller_scam_icon = 2130837833;
        public static final int du_caller_scam_presed_icon = 2130837834;
        public static final int du_caller_services_icon = 2130837835;
        public static final int du_caller_services_presed_icon = 2130837836;
        public static final int du_caller_spam_ad_icon = 2130837837;
        public static final int du_caller_spam_presed_icon = 2130837838;
        public static final int du_caller_tag_spam_icon = 2130837839;
        public static final int du_caller_warn_icon = 2130837840;
        public static final int du_caller_wblue_btn_bg = 2130837841;
        public static final int du_caller_white_bottom_bg = 2130837842;
        public static final int du_caller_white_btn_bg = 2130837843;
        /**
         * The twenty renrelix_ drawables run without a gap from 2130837870 to 2130837889.
         */
        public static final int renrelix_ad_bg = 2130837870;
        public static final int renrelix_ad_close = 2130837871;
        public static final int renrelix_ad_header_bg = 2130837872;
        public static final int renrelix_ad_other_selector = 2130837873;
        public static final int renrelix_ad_scam_selector = 2130837874;
        public static final int renrelix_ad_services_selector = 2130837875;
        public static final int renrelix_ad_spam_selector = 2130837876;
        public static final int renrelix_banner_ad_label = 2130837877;
        public static final int renrelix_blue_stroke_btn_selector = 2130837878;
        public static final int renrelix_call_btn_select = 2130837879;
        public static final int renrelix_corner_ad = 2130837880;
        public static final int renrelix_half_ad_label = 2130837881;
        public static final int renrelix_spam_ad_bg = 2130837882;
        public static final int renrelix_spam_bg = 2130837883;
        public static final int renrelix_spam_card_bg = 2130837884;
        public static final int renrelix_white_card_bg = 2130837885;
        public static final int renrelix_white_stroke_blue_bg = 2130837886;
        public static final int renrelix_white_stroke_blue_selected_bg = 2130837887;
        public static final int renrelix_white_stroke_red_bg = 2130837888;
        public static final int renrelix_white_stroke_tag_bg = 2130837889;
        /**
         * gray_close 2130837928 sits directly before the grid_ fields, which continue without a
         * gap from 2130837929 to 2130837951.
         */
        public static final int gray_close = 2130837928;
        public static final int grid_bigimage_battery_style_antivirus = 2130837929;
        public static final int grid_bigimage_battery_style_booster = 2130837930;
        public static final int grid_bigimage_battery_style_caller = 2130837931;
        public static final int grid_bigimage_battery_style_cleaner = 2130837932;
        public static final int grid_bigimage_booster_style_antivirus = 2130837933;
        public static final int grid_bigimage_booster_style_battery = 2130837934;
        public static final int grid_bigimage_booster_style_caller = 2130837935;
        public static final int grid_bigimage_default = 2130837936;
        public static final int grid_ic_title_back = 2130837937;
        public static final int grid_icon_battery_style_antivirus = 2130837938;
        public static final int grid_icon_battery_style_booster = 2130837939;
        public static final int grid_icon_battery_style_caller = 2130837940;
        public static final int grid_icon_battery_style_cleaner = 2130837941;
        public static final int grid_icon_battery_style_default_1 = 2130837942;
        public static final int grid_icon_battery_style_default_2 = 2130837943;
        public static final int grid_icon_booster_style_antivirus = 2130837944;
        public static final int grid_icon_booster_style_appmanager = 2130837945;
        public static final int grid_icon_booster_style_battery = 2130837946;
        public static final int grid_icon_booster_style_caller = 2130837947;
        public static final int grid_icon_booster_style_default_1 = 2130837948;
        public static final int grid_icon_booster_style_default_2 = 2130837949;
        public static final int grid_recommend_btn_bg = 2130837950;
        public static final int grid_recommend_download_button = 2130837951;
        /**
         * scenery_card_ad 2130838209 and scenery_dialog_cross_button 2130838210 stand alone
         * between the grid_ run ending at 2130837951 and the run beginning at 2130838314.
         */
        public static final int scenery_card_ad = 2130838209;
        public static final int scenery_dialog_cross_button = 2130838210;
        /**
         * The shell_dlsdk_, shell_scenery_ and shelldlsdk_ fields together run without a gap from
         * 2130838314 to 2130838344 despite their differing prefixes. Each _normal and _press pair
         * takes consecutive values, such as blue_normal 2130838314 and blue_press 2130838315, yet
         * each remains its own identifier.
         */
        public static final int shell_dlsdk_button_blue_normal = 2130838314;
        public static final int shell_dlsdk_button_blue_press = 2130838315;
        public static final int shell_dlsdk_button_red_normal = 2130838316;
        public static final int shell_dlsdk_button_red_press = 2130838317;
        public static final int shell_dlsdk_button_yellow_normal = 2130838318;
        public static final int shell_dlsdk_button_yellow_press = 2130838319;
        public static final int shell_dlsdk_reflux_dialog_button = 2130838320;
        public static final int shell_dlsdk_reflux_dialog_button_bg = 2130838321;
        public static final int shell_dlsdk_reflux_dialog_corner = 2130838322;
        public static final int shell_scenery_batterysharpdec_button_bg = 2130838323;
        public static final int shell_scenery_dialog_corner_bg = 2130838324;
        public static final int shell_scenery_dl_batterysharpdec_icon = 2130838325;
        public static final int shell_scenery_dl_dialog_ad = 2130838326;
        public static final int shell_scenery_dl_dialog_close = 2130838327;
        public static final int shell_scenery_dl_dialog_warning = 2130838328;
        public static final int shell_scenery_dl_flashlight_icon = 2130838329;
        public static final int shell_scenery_dl_install_icon = 2130838330;
        public static final int shell_scenery_dl_memory_icon = 2130838331;
        public static final int shell_scenery_dl_netsafe_icon = 2130838332;
        public static final int shell_scenery_dl_phonetemp_icon = 2130838333;
        public static final int shell_scenery_dl_uninstall_icon = 2130838334;
        public static final int shell_scenery_flashlight_button_bg = 2130838335;
        public static final int shell_scenery_uninstall_button_bg = 2130838336;
        public static final int shelldlsdk_reflux_caller_defaulticon = 2130838337;
        public static final int shelldlsdk_reflux_circle_warningicon = 2130838338;
        public static final int shelldlsdk_reflux_dialog_close = 2130838339;
        public static final int shelldlsdk_reflux_dialog_close_bg = 2130838340;
        public static final int shelldlsdk_reflux_notification_bg = 2130838341;
        public static final int shelldlsdk_reflux_notification_btn_bg = 2130838342;
        public static final int shelldlsdk_reflux_notification_ticker_icon = 2130838343;
        public static final int shelldlsdk_reflux_triangle_warningicon = 2130838344;
        /**
         * The six spam_ drawables take 2130838352 to 2130838357.
         */
        public static final int spam_bg_shadow = 2130838352;
        public static final int spam_card_bg = 2130838353;
        public static final int spam_miss_bg = 2130838354;
        public static final int spam_miss_btn_bg = 2130838355;
        public static final int spam_miss_btn_bg_click = 2130838356;
        public static final int spam_red_card_bg = 2130838357;
        /**
         * while_close 2130838493 and white_card_bg 2130838494 are the two highest values in this
         * class.
         */
        public static final int while_close = 2130838493;
        public static final int white_card_bg = 2130838494;
    }

    /**
     * Styleable data comes in two forms: an int[] of identifiers, and plain int indexes into that
     * array. The index constants are positions, not identifiers, and only make sense as subscripts
     * of the array whose name they share.
     */
    public static final class StyleableIds {
        /**
         * CommonTextView_fontFamily 0 and CommonTextView_maxLines 1 cover both slots of the
         * two-element CommonTextView array. For example, CommonTextView[CommonTextView_maxLines]
         * yields 2130772011, while an index of 2 would throw ArrayIndexOutOfBoundsException.
         */
        public static final int CommonTextView_fontFamily = 0;
        public static final int CommonTextView_maxLines = 1;
        /**
         * Unlike the int fields, this array is not a constant variable. Its elements are read at
         * run time from the single object created when StyleableIds is initialized, rather than
         * being copied into callers.
         */
        public static final int[] CommonTextView = new int[]{2130772010, 2130772011};
        /**
         * The five SceneryFontTextView index constants are declared out of index order, but
         * together they use each of 0 through 4 exactly once, matching the array's length of five.
         * Tracing one: SceneryFontTextView[SceneryFontTextView_scfontSize1] is
         * SceneryFontTextView[2], which is 2130772103.
         */
        public static final int SceneryFontTextView_scautoResize = 1;
        public static final int SceneryFontTextView_scfontSize1 = 2;
        public static final int SceneryFontTextView_scfontSize2 = 3;
        public static final int SceneryFontTextView_scfontType = 0;
        public static final int SceneryFontTextView_scisUseFontEver = 4;
        /**
         * Both arrays list their values in ascending order. Here element i holds 2130772101 plus
         * i, so reordering the array would change which identifier each index constant selects,
         * without any compile error.
         */
        public static final int[] SceneryFontTextView = new int[]{2130772101, 2130772102, 2130772103, 2130772104, 2130772105};
    }

    /**
     * Values span 2131230739 to 2131231351 in several separate blocks, while fields are ordered by
     * name. Neighbouring fields can therefore lie far apart: du_caller_cont_out_tip is 2131230747
     * and the next field, du_caller_download, is 2131231200.
     */
    public static final class StringIds {
        /**
         * app_name 2131230835 lies above the du_caller_ and temp blocks, which end at 2131230812,
         * and below every other value in this class.
         */
        public static final int app_name = 2131230835;
        /**
         * Sorted by value, the twelve fields apr through sep come out in the alphabetical order of
         * their names, from apr 2131231181 to sep 2131231334. A caller that needs any other order
         * must list the fields itself.
         */
        public static final int apr = 2131231181;
        public static final int aug = 2131231182;
        /**
         * day 2131231196 and days 2131231197 are adjacent, as are hour and hours, minute and
         * minutes, second and seconds, and week and weeks. Each name in a pair is still a separate
         * identifier.
         */
        public static final int day = 2131231196;
        public static final int days = 2131231197;
        public static final int dec = 2131231198;
        public static final int du_caller_add_contact = 2131230739;
        public static final int du_caller_call = 2131230740;
        public static final int du_caller_call_again = 2131230741;
        public static final int du_caller_call_back = 2131230742;
        public static final int du_caller_call_miss = 2131230743;
        public static final int du_caller_call_spam = 2131230744;
        public static final int du_caller_call_tips = 2131230745;
        public static final int du_caller_cont_in_tip = 2131230746;
        public static final int du_caller_cont_out_tip = 2131230747;
        /**
         * du_caller_download, the four du_caller_fakespam_ fields and du_caller_spam_title2 take
         * 2131231200 to 2131231205. That is far above the 2131230739 to 2131230809 span of the
         * other du_caller_ strings, so the du_caller_ prefix does not bound the value.
         */
        public static final int du_caller_download = 2131231200;
        public static final int du_caller_fake_card_cancel = 2131230748;
        public static final int du_caller_fake_card_content_a = 2131230749;
        public static final int du_caller_fake_card_content_b = 2131230750;
        public static final int du_caller_fake_card_content_c = 2131230751;
        public static final int du_caller_fake_card_content_d = 2131230752;
        public static final int du_caller_fake_card_ok = 2131230753;
        public static final int du_caller_fake_card_title_a = 2131230754;
        public static final int du_caller_fake_card_title_b = 2131230755;
        public static final int du_caller_fake_card_title_c = 2131230756;
        public static final int du_caller_fake_card_title_d = 2131230757;
        public static final int du_caller_fakespam_btn = 2131231201;
        public static final int du_caller_fakespam_content = 2131231202;
        public static final int du_caller_fakespam_title = 2131231203;
        public static final int du_caller_fakespam_title2 = 2131231204;
        public static final int du_caller_identity_tips = 2131230758;
        public static final int du_caller_nocont_tip = 2131230759;
        public static final int du_caller_not_spam = 2131230760;
        public static final int du_caller_old_record_content = 2131230761;
        public static final int du_caller_old_spam_button0 = 2131230762;
        public static final int du_caller_old_spam_button1 = 2131230763;
        public static final int du_caller_old_spam_hook_content = 2131230764;
        public static final int du_caller_old_spam_miss_content = 2131230765;
        public static final int du_caller_old_spam_title = 2131230766;
        public static final int du_caller_old_strange_button0 = 2131230767;
        public static final int du_caller_old_strange_button1 = 2131230768;
        public static final int du_caller_old_strange_miss_content = 2131230769;
        public static final int du_caller_old_strange_miss_title = 2131230770;
        public static final int du_caller_others = 2131230771;
        public static final int du_caller_record_content = 2131230772;
        public static final int du_caller_report_second = 2131230773;
        public static final int du_caller_scam = 2131230774;
        public static final int du_caller_services = 2131230775;
        public static final int du_caller_spam = 2131230776;
        public static final int du_caller_spam_btn = 2131230777;
        public static final int du_caller_spam_btn2 = 2131230778;
        public static final int du_caller_spam_btn_text = 2131230779;
        public static final int du_caller_spam_btn_text2 = 2131230780;
        public static final int du_caller_spam_content = 2131230781;
        public static final int du_caller_spam_miss_content = 2131230782;
        public static final int du_caller_spam_offhook_btn_text1 = 2131230783;
        public static final int du_caller_spam_offhook_btn_text2 = 2131230784;
        public static final int du_caller_spam_offhook_content = 2131230785;
        public static final int du_caller_spam_tips = 2131230786;
        public static final int du_caller_spam_title2 = 2131231205;
        public static final int du_caller_spam_title_hook = 2131230787;
        public static final int du_caller_spam_title_miss = 2131230788;
        public static final int du_caller_spammiss_title = 2131230789;
        public static final int du_caller_spamoffhook_title = 2131230790;
        public static final int du_caller_start_record_btn = 2131230791;
        public static final int du_caller_start_record_btn2 = 2131230792;
        public static final int du_caller_start_record_content = 2131230793;
        public static final int du_caller_strange_btn = 2131230794;
        public static final int du_caller_strange_btn2 = 2131230795;
        public static final int du_caller_strange_btn2_new = 2131230796;
        public static final int du_caller_strange_btn_new = 2131230797;
        public static final int du_caller_strange_content = 2131230798;
        public static final int du_caller_strange_content_new = 2131230799;
        public static final int du_caller_strange_title_miss = 2131230800;
        public static final int du_caller_strangecar2_miss_content = 2131230801;
        public static final int du_caller_strangecard2_title = 2131230802;
        public static final int du_caller_suspectspam_bottom = 2131230803;
        public static final int du_caller_suspectspam_no = 2131230804;
        public static final int du_caller_suspectspam_offhook_content = 2131230805;
        public static final int du_caller_suspectspam_yes = 2131230806;
        public static final int du_caller_tag_tips = 2131230807;
        public static final int du_caller_tag_title = 2131230808;
        public static final int du_caller_thanks = 2131230809;
        public static final int feb = 2131231209;
        public static final int grid_antivirus_btn_text = 2131231263;
        public static final int grid_antivirus_content = 2131231264;
        public static final int grid_antivirus_icon_text = 2131231265;
        public static final int grid_antivirus_provided_text = 2131231266;
        public static final int grid_antivirus_tip = 2131231267;
        public static final int grid_battery_btn_text = 2131231268;
        public static final int grid_battery_content = 2131231269;
        public static final int grid_battery_icon_text = 2131231270;
        public static final int grid_battery_provided_text = 2131231271;
        public static final int grid_battery_tip = 2131231272;
        public static final int grid_booster_btn_text = 2131231273;
        public static final int grid_booster_content = 2131231274;
        public static final int grid_booster_icon_text = 2131231275;
        public static final int grid_booster_provided_text = 2131231276;
        public static final int grid_booster_tip = 2131231277;
        public static final int grid_caller_btn_text = 2131231278;
        public static final int grid_caller_content = 2131231279;
        public static final int grid_caller_icon_text = 2131231280;
        public static final int grid_caller_provided_text = 2131231281;
        public static final int grid_caller_tip = 2131231282;
        public static final int grid_cleaner_btn_text = 2131231283;
        public static final int grid_cleaner_content = 2131231284;
        public static final int grid_cleaner_icon_text = 2131231285;
        public static final int grid_cleaner_provided_text = 2131231286;
        public static final int grid_cleaner_tip = 2131231287;
        public static final int grid_defalut_recommend_download_text = 2131231288;
        public static final int grid_defalut_recommend_provided_by_booster = 2131231289;
        public static final int grid_default_recommend_battery = 2131231290;
        public static final int grid_default_recommend_booster = 2131231291;
        public static final int grid_name_appmgr = 2131231292;
        public static final int hour = 2131231296;
        public static final int hours = 2131231297;
        public static final int jan = 2131231302;
        public static final int jul = 2131231304;
        public static final int jun = 2131231305;
        public static final int mar = 2131231313;
        public static final int may = 2131231314;
        public static final int minute = 2131231319;
        public static final int minutes = 2131231320;
        public static final int nov = 2131231323;
        public static final int oct = 2131231325;
        public static final int second = 2131231332;
        public static final int seconds = 2131231333;
        public static final int sep = 2131231334;
        /**
         * The fourteen shell_dlsdk_battery_ fields pair _button and _content names and run without
         * a gap from 2131231119 to 2131231132.
         */
        public static final int shell_dlsdk_battery_flashlight_button = 2131231119;
        public static final int shell_dlsdk_battery_flashlight_content = 2131231120;
        public static final int shell_dlsdk_battery_install_button = 2131231121;
        public static final int shell_dlsdk_battery_install_content = 2131231122;
        public static final int shell_dlsdk_battery_memory_button = 2131231123;
        public static final int shell_dlsdk_battery_memory_content = 2131231124;
        public static final int shell_dlsdk_battery_netsafe_button = 2131231125;
        public static final int shell_dlsdk_battery_netsafe_content = 2131231126;
        public static final int shell_dlsdk_battery_phonetemp_button = 2131231127;
        public static final int shell_dlsdk_battery_phonetemp_content = 2131231128;
        public static final int shell_dlsdk_battery_sharpdec_button = 2131231129;
        public static final int shell_dlsdk_battery_sharpdec_content = 2131231130;
        public static final int shell_dlsdk_battery_uninstall_button = 2131231131;
        public static final int shell_dlsdk_battery_uninstall_content = 2131231132;
        /**
         * The six shell_dlsdk_pkgname_ fields run without a gap from 2131231335 to 2131231340,
         * directly after sep at 2131231334.
         */
        public static final int shell_dlsdk_pkgname_antivirus = 2131231335;
        public static final int shell_dlsdk_pkgname_battery = 2131231336;
        public static final int shell_dlsdk_pkgname_booster = 2131231337;
        public static final int shell_dlsdk_pkgname_cleaner = 2131231338;
        public static final int shell_dlsdk_pkgname_cooler = 2131231339;
        public static final int shell_dlsdk_pkgname_flashlight = 2131231340;
        /**
         * temp1, temp2 and temp3 take 2131230810 to 2131230812, immediately after du_caller_thanks
         * at 2131230809.
         */
        public static final int temp1 = 2131230810;
        public static final int temp2 = 2131230811;
        public static final int temp3 = 2131230812;
        public static final int week = 2131231350;
        public static final int weeks = 2131231351;
    }

    /**
     * whiteapp_list 2131427381 is the only entry here. Like the other ints, it is an identifier
     * and does not itself hold any elements.
     */
    public static final class ArrayIds {
        public static final int whiteapp_list = 2131427381;
    }
}
