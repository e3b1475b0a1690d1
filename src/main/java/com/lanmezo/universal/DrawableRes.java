/*
 * A final class of public static int constants with no methods or state, so other code can only
 * read them. Most fields get a constant-expression value in their declaration. The rest are
 * declared blank and receive their value once in the static initializer at the end, which runs
 * when the class is first initialized. Across both kinds the values rise, with gaps, in the
 * alphabetical order of the names, so the static assignments fill holes left between the inline
 * values.
 */
package com.lanmezo.universal;

/**
 * Fields with a literal in their declaration are compile-time constants, so javac copies their
 * numbers into every class that uses them. After one of them changes, those users must be
 * recompiled or they keep the old number.
 */
public final class DrawableRes {

    /**
     * Values follow name order, not position in this file. universal_bottom_bar_background at
     * 2131165336 sits just below universal_divider_16dp at 2131165337, and
     * universal_top_bar_background at 2131165446 is the highest value in the class.
     */
    public static final int universal_bottom_bar_background = 2131165336;
    public static final int universal_messages_overlay_background = 2131165443;
    public static final int universal_top_bar_background = 2131165446;
    /**
     * The four numbered variants take the consecutive values 2131165383 to 2131165386. These sit
     * just above the unnumbered universal_ic_call_status_screencast at 2131165382, declared below
     * them, because a name sorts before its own suffixed forms.
     */
    public static final int universal_ic_call_status_screencast_0 = 2131165383;
    public static final int universal_ic_call_status_screencast_1 = 2131165384;
    public static final int universal_ic_call_status_screencast_2 = 2131165385;
    public static final int universal_ic_call_status_screencast_3 = 2131165386;
    public static final int universal_ic_call_status_screencast = 2131165382;

    /**
     * The digits in these names sort as text, not as sizes, so universal_divider_16dp gets
     * 2131165337 and universal_divider_8dp gets the next value, 2131165338.
     */
    public static final int universal_divider_8dp = 2131165338;
    public static final int universal_divider_16dp = 2131165337;
    public static final int universal_thumbnail_divider = 2131165445;
    public static final int universal_overlay_video_divider = 2131165444;
    public static final int universal_ic_call_status_no_media = 2131165381;

    /**
     * This blank final has no value here and takes 2131165419 in the static block. It is therefore
     * not a constant variable: it cannot serve as a switch case label or annotation argument, and
     * callers read it from this class at run time instead of having it copied in.
     */
    public static final int universal_icon;

    /**
     * _headset at 2131165424 comes below _speaker at 2131165426 in value, though it is declared
     * after it, and _level_list sits between them at 2131165425.
     */
    public static final int universal_icon_call_audio_source_speaker = 2131165426;
    public static final int universal_icon_call_audio_source_headset = 2131165424;
    public static final int universal_icon_call_audio_source;
    public static final int universal_icon_call_audio_source_level_list = 2131165425;
    /**
     * Each blank final here must be assigned exactly once in the static block below, or
     * compilation fails. Adding a field without a value therefore means adding its assignment
     * there too.
     */
    public static final int universal_icon_agent_notification_guest_ready;
    public static final int universal_icon_agent_notification_guest_ready_accept;
    public static final int universal_icon_agent_notification_guest_ready_deny;
    public static final int universal_icon_call_flash;
    public static final int universal_icon_call_messaging;
    public static final int universal_icon_call_save_media;
    public static final int universal_icon_call_erase;
    public static final int universal_icon_call_hangup;
    public static final int universal_icon_call_video_source;
    public static final int universal_icon_call_share_picture;
    public static final int universal_icon_call_micro;
    public static final int universal_icon_call_pause_resume;
    public static final int universal_icon_call_video;
    public static final int universal_icon_call_geolocation;
    public static final int universal_icon_call_share_photo;
    public static final int universal_icon_call_share;
    public static final int universal_icon_call_screencast;
    public static final int universal_icon_call_recording_pause_resume;
    /**
     * universal_icon_call_fullscreen keeps its inline value, 2131165429, between the static values
     * of universal_icon_call_flash (2131165428) and universal_icon_call_geolocation (2131165430).
     */
    public static final int universal_icon_call_fullscreen = 2131165429;

    /**
     * ic_arrow_down_24dp lacks the universal_ prefix, so it sorts with the other ic_ names. It
     * takes 2131165313, next to googleg_standard_color_18 at 2131165312 and
     * ic_mtrl_chip_checked_black at 2131165314, rather than sitting among the universal_ic_
     * values.
     */
    public static final int ic_arrow_down_24dp = 2131165313;
    public static final int universal_ic_volume_up_36dp = 2131165415;
    public static final int universal_ic_photo_library_36dp = 2131165404;
    public static final int universal_ic_videocam_36dp = 2131165412;
    public static final int universal_ic_call_end_36dp = 2131165379;
    public static final int universal_ic_photo_camera_36dp = 2131165403;
    public static final int universal_ic_record_rec_36dp = 2131165405;
    public static final int universal_ic_erase_36dp = 2131165394;
    public static final int universal_ic_my_location_36dp = 2131165400;
    public static final int universal_ic_cast_36dp = 2131165387;
    public static final int universal_ic_mic_36dp = 2131165399;
    public static final int universal_ic_flash_on_36dp = 2131165395;
    public static final int universal_ic_headset_mic_36dp = 2131165397;
    public static final int universal_ic_library_add_36dp = 2131165398;
    public static final int universal_ic_switch_video_36dp = 2131165411;
    public static final int universal_ic_sms_36dp = 2131165409;
    public static final int universal_ic_fullscreen_36dp = 2131165396;
    /**
     * universal_baseline_pause_24 is blank and gets 2131165335 in the static block. That is the
     * lowest universal_ value, one above tooltip_frame_light and one below
     * universal_bottom_bar_background.
     */
    public static final int universal_baseline_pause_24;
    public static final int universal_ic_voice_chat_24dp;
    public static final int universal_ic_pause_36dp = 2131165401;
    public static final int universal_ic_save_36dp = 2131165407;
    /**
     * Declared order here does not match value order. universal_ic_clear_24dp (2131165389) and
     * universal_ic_close_black_24dp (2131165390) appear later in the file but hold lower values
     * than universal_ic_cloud_done_white_24dp (2131165391).
     */
    public static final int universal_ic_cloud_done_white_24dp;
    public static final int universal_ic_send_24dp;
    public static final int universal_ic_check_24dp = 2131165388;
    public static final int universal_ic_wifi_tethering_24dp;
    public static final int universal_ic_cloud_off_white_24dp;
    public static final int universal_ic_clear_24dp;
    public static final int universal_ic_warning_white_24dp;
    public static final int universal_ic_close_black_24dp;
    public static final int universal_ic_person_pin_circle_24dp = 2131165402;
    public static final int universal_ic_call_end_red_24dp;
    public static final int universal_ic_done_24dp = 2131165393;
    public static final int universal_ic_videocam_off_36dp;
    public static final int universal_ic_refresh_24dp = 2131165406;
    public static final int universal_ic_whatshot_24dp;
    public static final int universal_ic_straighten_24dp = 2131165410;
    public static final int universal_ic_call_24dp = 2131165378;
    /**
     * universal_ic_access_time_24dp holds 2131165377, the lowest universal_ic_ value, with
     * universal_ic_call_24dp directly above it at 2131165378.
     */
    public static final int universal_ic_access_time_24dp = 2131165377;

    /**
     * The names from here on carry no universal_ prefix and sit below every universal_ value. They
     * run from abc_ab_share_pack_mtrl_alpha at 2131165190 up to tooltip_frame_light at 2131165334.
     */
    public static final int abc_vector_test = 2131165275;
    public static final int avd_show_password = 2131165277;
    public static final int avd_hide_password = 2131165276;
    public static final int design_fab_background = 2131165306;
    public static final int design_snackbar_background = 2131165310;
    public static final int design_ic_visibility = 2131165307;
    public static final int design_ic_visibility_off = 2131165308;
    public static final int design_password_eye = 2131165309;
    public static final int navigation_empty_icon = 2131165319;
    public static final int design_bottom_navigation_item_background = 2131165305;
    /**
     * Within a shared prefix, a shorter stem comes first. notification_bg is 2131165321, then
     * notification_bg_low, _low_normal and _low_pressed follow at 2131165322 to 2131165324, and
     * notification_bg_normal at 2131165325.
     */
    public static final int notification_template_icon_low_bg = 2131165329;
    public static final int notification_template_icon_bg = 2131165328;
    public static final int notification_bg_normal_pressed = 2131165326;
    public static final int notification_bg_normal = 2131165325;
    public static final int notification_bg_low_pressed = 2131165324;
    public static final int notification_bg_low_normal = 2131165323;
    public static final int notification_bg_low = 2131165322;
    public static final int notification_icon_background = 2131165327;
    public static final int notification_bg = 2131165321;
    public static final int notification_tile_bg = 2131165330;
    public static final int notify_panel_notification_icon_bg = 2131165331;
    public static final int notification_action_background = 2131165320;
    public static final int mtrl_snackbar_background = 2131165317;
    public static final int mtrl_tabs_default_indicator = 2131165318;
    public static final int btn_checkbox_unchecked_to_checked_mtrl_animation = 2131165281;
    public static final int btn_checkbox_unchecked_mtrl = 2131165280;
    public static final int btn_checkbox_checked_to_unchecked_mtrl_animation = 2131165279;
    public static final int btn_checkbox_checked_mtrl = 2131165278;
    public static final int abc_spinner_mtrl_am_alpha = 2131165257;
    public static final int abc_spinner_textfield_background_material = 2131165258;
    public static final int abc_popup_background_mtrl_mult = 2131165245;
    public static final int abc_list_divider_mtrl_alpha = 2131165233;
    public static final int abc_list_divider_material = 2131165232;
    public static final int abc_list_selector_background_transition_holo_dark = 2131165238;
    public static final int abc_list_selector_background_transition_holo_light = 2131165239;
    public static final int abc_list_selector_disabled_holo_light = 2131165241;
    public static final int abc_list_selector_disabled_holo_dark = 2131165240;
    public static final int abc_list_focused_holo = 2131165234;
    public static final int abc_list_pressed_holo_dark = 2131165236;
    public static final int abc_list_pressed_holo_light = 2131165237;
    public static final int abc_list_longpressed_holo = 2131165235;
    public static final int abc_list_selector_holo_light = 2131165243;
    public static final int abc_list_selector_holo_dark = 2131165242;
    public static final int abc_item_background_holo_light = 2131165231;
    public static final int abc_item_background_holo_dark = 2131165230;
    public static final int abc_control_background_material = 2131165208;
    public static final int abc_scrubber_primary_mtrl_alpha = 2131165252;
    public static final int abc_scrubber_track_mtrl_alpha = 2131165253;
    /**
     * Zero-padded suffixes keep text order equal to numeric order, so _000 at 2131165250 precedes
     * _005 at 2131165251.
     */
    public static final int abc_scrubber_control_to_pressed_mtrl_005 = 2131165251;
    public static final int abc_scrubber_control_to_pressed_mtrl_000 = 2131165250;
    public static final int abc_scrubber_control_off_mtrl_alpha = 2131165249;
    public static final int abc_seekbar_track_material = 2131165256;
    public static final int abc_seekbar_thumb_material = 2131165254;
    public static final int abc_seekbar_tick_mark_material = 2131165255;
    public static final int abc_ratingbar_small_material = 2131165248;
    public static final int abc_ratingbar_material = 2131165247;
    public static final int abc_ratingbar_indicator_material = 2131165246;
    public static final int abc_btn_check_to_on_mtrl_000 = 2131165195;
    public static final int abc_btn_check_to_on_mtrl_015 = 2131165196;
    public static final int abc_btn_radio_to_on_mtrl_000 = 2131165201;
    public static final int abc_btn_radio_to_on_mtrl_015 = 2131165202;
    public static final int abc_btn_default_mtrl_shape = 2131165198;
    public static final int abc_btn_colored_material = 2131165197;
    public static final int btn_radio_off_to_on_mtrl_animation = 2131165283;
    public static final int btn_radio_off_mtrl = 2131165282;
    public static final int btn_radio_on_to_off_mtrl_animation = 2131165285;
    public static final int btn_radio_on_mtrl = 2131165284;
    public static final int abc_text_select_handle_middle_mtrl_light = 2131165267;
    public static final int abc_text_select_handle_middle_mtrl_dark = 2131165266;
    public static final int abc_text_select_handle_left_mtrl_light = 2131165265;
    public static final int abc_text_select_handle_left_mtrl_dark = 2131165264;
    public static final int abc_text_select_handle_right_mtrl_light = 2131165269;
    public static final int abc_text_select_handle_right_mtrl_dark = 2131165268;
    public static final int abc_text_cursor_material = 2131165263;
    public static final int abc_tab_indicator_material = 2131165261;
    public static final int abc_tab_indicator_mtrl_alpha = 2131165262;
    public static final int abc_textfield_search_default_mtrl_alpha = 2131165273;
    public static final int abc_textfield_default_mtrl_alpha = 2131165271;
    public static final int abc_textfield_search_activated_mtrl_alpha = 2131165272;
    public static final int abc_textfield_activated_mtrl_alpha = 2131165270;
    public static final int preference_list_divider_material = 2131165332;
    public static final int abc_btn_borderless_material = 2131165192;
    public static final int abc_ic_arrow_drop_right_black_24dp = 2131165212;
    public static final int abc_ic_ab_back_material = 2131165211;
    public static final int abc_ic_search_api_material = 2131165222;
    public static final int abc_ic_menu_share_mtrl_alpha = 2131165221;
    public static final int abc_ic_menu_copy_mtrl_am_alpha = 2131165216;
    public static final int abc_ic_menu_cut_mtrl_alpha = 2131165217;
    public static final int abc_ic_menu_selectall_mtrl_alpha = 2131165220;
    public static final int abc_ic_menu_paste_mtrl_am_alpha = 2131165219;
    public static final int abc_ic_menu_overflow_material = 2131165218;
    public static final int abc_ic_go_search_api_material = 2131165215;
    public static final int abc_ic_commit_search_api_mtrl_alpha = 2131165214;
    public static final int abc_ic_clear_material = 2131165213;
    public static final int abc_ic_voice_search_api_material = 2131165229;
    public static final int abc_ic_star_black_36dp = 2131165224;
    public static final int abc_ic_star_half_black_48dp = 2131165228;
    public static final int abc_ic_star_half_black_16dp = 2131165226;
    public static final int abc_ic_star_half_black_36dp = 2131165227;
    public static final int abc_ic_star_black_48dp = 2131165225;
    public static final int abc_ic_star_black_16dp = 2131165223;
    public static final int abc_switch_thumb_material = 2131165259;
    public static final int abc_switch_track_mtrl_alpha = 2131165260;
    public static final int abc_ab_share_pack_mtrl_alpha = 2131165190;
    public static final int abc_action_bar_item_background_material = 2131165191;
    public static final int abc_btn_check_material = 2131165193;
    public static final int abc_btn_check_material_anim = 2131165194;
    public static final int abc_btn_radio_material = 2131165199;
    public static final int abc_btn_radio_material_anim = 2131165200;
    /**
     * The same padding holds here: _00001 takes 2131165203 and _00012 takes 2131165204, where
     * unpadded 1 and 12 would still sort correctly but 2 would land after 12.
     */
    public static final int abc_btn_switch_to_on_mtrl_00001 = 2131165203;
    public static final int abc_btn_switch_to_on_mtrl_00012 = 2131165204;
    public static final int abc_cab_background_internal_bg = 2131165205;
    public static final int abc_cab_background_top_material = 2131165206;
    public static final int abc_cab_background_top_mtrl_alpha = 2131165207;
    public static final int abc_dialog_material_background = 2131165209;
    public static final int abc_edit_text_material = 2131165210;
    public static final int abc_menu_hardkey_panel_mtrl_mult = 2131165244;
    public static final int abc_textfield_search_material = 2131165274;
    /**
     * The common_ names take the unbroken run 2131165286 to 2131165304, in the same order as they
     * are declared.
     */
    public static final int common_full_open_on_phone = 2131165286;
    public static final int common_google_signin_btn_icon_dark = 2131165287;
    public static final int common_google_signin_btn_icon_dark_focused = 2131165288;
    public static final int common_google_signin_btn_icon_dark_normal = 2131165289;
    public static final int common_google_signin_btn_icon_dark_normal_background = 2131165290;
    public static final int common_google_signin_btn_icon_disabled = 2131165291;
    public static final int common_google_signin_btn_icon_light = 2131165292;
    public static final int common_google_signin_btn_icon_light_focused = 2131165293;
    public static final int common_google_signin_btn_icon_light_normal = 2131165294;
    public static final int common_google_signin_btn_icon_light_normal_background = 2131165295;
    public static final int common_google_signin_btn_text_dark = 2131165296;
    public static final int common_google_signin_btn_text_dark_focused = 2131165297;
    public static final int common_google_signin_btn_text_dark_normal = 2131165298;
    public static final int common_google_signin_btn_text_dark_normal_background = 2131165299;
    public static final int common_google_signin_btn_text_disabled = 2131165300;
    public static final int common_google_signin_btn_text_light = 2131165301;
    public static final int common_google_signin_btn_text_light_focused = 2131165302;
    public static final int common_google_signin_btn_text_light_normal = 2131165303;
    public static final int common_google_signin_btn_text_light_normal_background = 2131165304;
    /**
     * googleg_ names take 2131165311 and 2131165312, just below ic_arrow_down_24dp (2131165313),
     * which is declared much earlier in the file.
     */
    public static final int googleg_disabled_color_18 = 2131165311;
    public static final int googleg_standard_color_18 = 2131165312;
    public static final int ic_mtrl_chip_checked_black = 2131165314;
    public static final int ic_mtrl_chip_checked_circle = 2131165315;
    public static final int ic_mtrl_chip_close_circle = 2131165316;
    /**
     * tooltip_frame_dark and tooltip_frame_light, at 2131165333 and 2131165334, close the
     * non-universal range. The universal_ values start at 2131165335.
     */
    public static final int tooltip_frame_dark = 2131165333;
    public static final int tooltip_frame_light = 2131165334;

    static {
        // The static block runs once, after the inline field initializers, because it comes last
        // in the class text. Its assignments are listed in ascending value order, from 2131165335
        // to 2131165442, which is also the alphabetical order of their names.
        universal_baseline_pause_24 = 2131165335;
        universal_ic_call_end_red_24dp = 2131165380;
        universal_ic_clear_24dp = 2131165389;
        universal_ic_close_black_24dp = 2131165390;
        universal_ic_cloud_done_white_24dp = 2131165391;
        universal_ic_cloud_off_white_24dp = 2131165392;
        universal_ic_send_24dp = 2131165408;
        universal_ic_videocam_off_36dp = 2131165413;
        universal_ic_voice_chat_24dp = 2131165414;
        universal_ic_warning_white_24dp = 2131165416;
        universal_ic_whatshot_24dp = 2131165417;
        universal_ic_wifi_tethering_24dp = 2131165418;
        // universal_icon gets 2131165419, one above universal_ic_wifi_tethering_24dp at
        // 2131165418, because "universal_ic_" sorts before "universal_icon" ('_' comes before 'o'
        // in character order).
        universal_icon = 2131165419;
        universal_icon_agent_notification_guest_ready = 2131165420;
        universal_icon_agent_notification_guest_ready_accept = 2131165421;
        universal_icon_agent_notification_guest_ready_deny = 2131165422;
        // The next assignment jumps from 2131165423 to 2131165427, because 2131165424 to
        // 2131165426 are held inline by the _headset, _level_list and _speaker forms.
        universal_icon_call_audio_source = 2131165423;
        universal_icon_call_erase = 2131165427;
        universal_icon_call_flash = 2131165428;
        universal_icon_call_geolocation = 2131165430;
        universal_icon_call_hangup = 2131165431;
        universal_icon_call_messaging = 2131165432;
        universal_icon_call_micro = 2131165433;
        universal_icon_call_pause_resume = 2131165434;
        universal_icon_call_recording_pause_resume = 2131165435;
        universal_icon_call_save_media = 2131165436;
        universal_icon_call_screencast = 2131165437;
        universal_icon_call_share = 2131165438;
        universal_icon_call_share_photo = 2131165439;
        universal_icon_call_share_picture = 2131165440;
        universal_icon_call_video = 2131165441;
        // This is the last static value. The inline universal_messages_overlay_background
        // continues the sequence at 2131165443.
        universal_icon_call_video_source = 2131165442;
    }
}
