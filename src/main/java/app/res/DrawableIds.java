/*
 * Gives each of 108 names a fixed int value, with no methods and no state beyond these fields. No
 * two values repeat. They fall in four runs without gaps: 2131165200 to 2131165285, 2131165354 to
 * 2131165361, 2131165781 to 2131165792, and 2131165799 to 2131165800. Within each run a larger
 * value goes with a name that sorts later alphabetically, even though the fields are declared in a
 * different order.
 */
package app.res;

public final class DrawableIds {
    /**
     * Every field here is a static final int set from a literal, so it is a compile-time constant.
     * Java copies the number into each class that reads it, which lets it serve as a switch case
     * label. It also means a changed value reaches those classes only after they are recompiled.
     */
    public static final int abc_ic_menu_copy_mtrl_am_alpha = 2131165226;
    /**
     * Values follow name order, not declaration order. abc_ic_menu_cut_mtrl_alpha is 2131165227
     * and abc_ic_menu_paste_mtrl_am_alpha is 2131165229 because abc_ic_menu_overflow_material,
     * declared further down, sorts between them and takes 2131165228.
     */
    public static final int abc_ic_menu_cut_mtrl_alpha = 2131165227;
    public static final int abc_ic_menu_paste_mtrl_am_alpha = 2131165229;
    public static final int abc_ic_menu_share_mtrl_alpha = 2131165231;
    public static final int abc_ic_menu_selectall_mtrl_alpha = 2131165230;
    public static final int abc_switch_thumb_material = 2131165269;
    public static final int abc_ic_ab_back_material = 2131165221;
    public static final int abc_spinner_mtrl_am_alpha = 2131165267;
    /**
     * abc_btn_radio_material_anim sorts right after abc_btn_radio_material, so its 2131165210 is
     * one more than that field's 2131165209.
     */
    public static final int abc_btn_radio_material_anim = 2131165210;
    public static final int abc_spinner_textfield_background_material = 2131165268;
    public static final int abc_ratingbar_material = 2131165257;
    public static final int abc_list_divider_mtrl_alpha = 2131165243;
    public static final int abc_tab_indicator_material = 2131165271;
    public static final int abc_list_divider_material = 2131165242;
    /**
     * The names starting with notification_ or notify_ make up the third run, 2131165781 to
     * 2131165792. notification_template_icon_low_bg is tenth of those twelve in name order, hence
     * 2131165790.
     */
    public static final int notification_template_icon_low_bg = 2131165790;
    public static final int abc_btn_check_material = 2131165203;
    public static final int notification_bg = 2131165782;
    public static final int notification_template_icon_bg = 2131165789;
    public static final int abc_cab_background_internal_bg = 2131165215;
    public static final int abc_btn_borderless_material = 2131165202;
    public static final int abc_btn_default_mtrl_shape = 2131165208;
    public static final int abc_ic_commit_search_api_mtrl_alpha = 2131165224;
    public static final int abc_seekbar_thumb_material = 2131165264;
    public static final int abc_menu_hardkey_panel_mtrl_mult = 2131165254;
    public static final int abc_btn_colored_material = 2131165207;
    public static final int abc_textfield_default_mtrl_alpha = 2131165281;
    public static final int abc_ratingbar_indicator_material = 2131165256;
    public static final int abc_scrubber_control_off_mtrl_alpha = 2131165259;
    public static final int abc_textfield_search_default_mtrl_alpha = 2131165283;
    public static final int notification_action_background = 2131165781;
    public static final int abc_seekbar_track_material = 2131165266;
    public static final int abc_dialog_material_background = 2131165219;
    public static final int abc_btn_radio_material = 2131165209;
    public static final int notification_tile_bg = 2131165791;
    public static final int abc_cab_background_top_mtrl_alpha = 2131165217;
    /**
     * The btn_checkbox_ and btn_radio_ names form the second run, eight values from 2131165354 to
     * 2131165361, with checkbox names before radio names.
     */
    public static final int btn_checkbox_unchecked_to_checked_mtrl_animation = 2131165357;
    public static final int abc_ic_arrow_drop_right_black_24dp = 2131165222;
    public static final int abc_scrubber_primary_mtrl_alpha = 2131165262;
    public static final int abc_item_background_holo_light = 2131165241;
    public static final int abc_textfield_activated_mtrl_alpha = 2131165280;
    public static final int abc_cab_background_top_material = 2131165216;
    public static final int abc_seekbar_tick_mark_material = 2131165265;
    public static final int notification_bg_low_normal = 2131165784;
    public static final int btn_checkbox_unchecked_mtrl = 2131165356;
    public static final int abc_ic_menu_overflow_material = 2131165228;
    public static final int notification_icon_background = 2131165788;
    public static final int abc_scrubber_track_mtrl_alpha = 2131165263;
    public static final int abc_textfield_search_activated_mtrl_alpha = 2131165282;
    public static final int btn_radio_off_mtrl = 2131165358;
    public static final int abc_item_background_holo_dark = 2131165240;
    public static final int abc_textfield_search_material = 2131165284;
    public static final int btn_radio_off_to_on_mtrl_animation = 2131165359;
    public static final int btn_checkbox_checked_to_unchecked_mtrl_animation = 2131165355;
    public static final int btn_radio_on_to_off_mtrl_animation = 2131165361;
    public static final int abc_btn_check_material_anim = 2131165204;
    public static final int notification_bg_low_pressed = 2131165785;
    public static final int abc_switch_track_mtrl_alpha = 2131165270;
    public static final int abc_text_select_handle_middle_mtrl_light = 2131165277;
    public static final int abc_list_focused_holo = 2131165244;
    public static final int btn_checkbox_checked_mtrl = 2131165354;
    public static final int abc_text_select_handle_left_mtrl_light = 2131165275;
    /**
     * Numeric suffixes such as _000 and _005 are part of the name and sort as text. So
     * abc_scrubber_control_to_pressed_mtrl_000 (2131165260) comes just before this _005 field
     * (2131165261).
     */
    public static final int abc_scrubber_control_to_pressed_mtrl_005 = 2131165261;
    public static final int abc_text_select_handle_left_mtrl_dark = 2131165274;
    public static final int notification_bg_low = 2131165783;
    public static final int abc_text_select_handle_middle_mtrl_dark = 2131165276;
    public static final int abc_ab_share_pack_mtrl_alpha = 2131165200;
    public static final int abc_text_select_handle_right_mtrl_dark = 2131165278;
    public static final int abc_text_select_handle_right_mtrl_light = 2131165279;
    public static final int abc_list_pressed_holo_light = 2131165247;
    public static final int btn_radio_on_mtrl = 2131165360;
    public static final int abc_popup_background_mtrl_mult = 2131165255;
    public static final int abc_list_longpressed_holo = 2131165245;
    public static final int abc_list_pressed_holo_dark = 2131165246;
    public static final int abc_tab_indicator_mtrl_alpha = 2131165272;
    public static final int abc_list_selector_holo_light = 2131165253;
    public static final int notification_bg_normal_pressed = 2131165787;
    public static final int abc_list_selector_disabled_holo_light = 2131165251;
    public static final int abc_edit_text_material = 2131165220;
    public static final int abc_text_cursor_material = 2131165273;
    public static final int abc_action_bar_item_background_material = 2131165201;
    public static final int abc_btn_radio_to_on_mtrl_000 = 2131165211;
    public static final int abc_scrubber_control_to_pressed_mtrl_000 = 2131165260;
    public static final int abc_ratingbar_small_material = 2131165258;
    public static final int abc_btn_check_to_on_mtrl_015 = 2131165206;
    public static final int notification_bg_normal = 2131165786;
    public static final int abc_list_selector_holo_dark = 2131165252;
    public static final int abc_ic_search_api_material = 2131165232;
    public static final int abc_list_selector_disabled_holo_dark = 2131165250;
    /**
     * The star names sort 16dp, 36dp, 48dp as text. abc_ic_star_black_16dp, _36dp and _48dp
     * therefore hold 2131165233, 2131165234 and 2131165235, followed by the three half-star sizes.
     */
    public static final int abc_ic_star_black_48dp = 2131165235;
    public static final int abc_btn_radio_to_on_mtrl_015 = 2131165212;
    public static final int abc_list_selector_background_transition_holo_dark = 2131165248;
    public static final int abc_ic_go_search_api_material = 2131165225;
    public static final int abc_ic_clear_material = 2131165223;
    public static final int abc_list_selector_background_transition_holo_light = 2131165249;
    public static final int abc_ic_voice_search_api_material = 2131165239;
    public static final int notify_panel_notification_icon_bg = 2131165792;
    public static final int abc_ic_star_half_black_36dp = 2131165237;
    /**
     * The _00012 name sorts after _00001 character by character, so it gets 2131165214 against
     * 2131165213.
     */
    public static final int abc_btn_switch_to_on_mtrl_00012 = 2131165214;
    public static final int abc_btn_check_to_on_mtrl_000 = 2131165205;
    public static final int abc_ic_star_half_black_16dp = 2131165236;
    public static final int abc_btn_switch_to_on_mtrl_00001 = 2131165213;
    public static final int abc_ic_star_half_black_48dp = 2131165238;
    public static final int abc_ic_star_black_16dp = 2131165233;
    public static final int abc_ic_star_black_36dp = 2131165234;
    public static final int abc_control_background_material = 2131165218;
    /**
     * abc_vector_test holds 2131165285, the top of the first run. The next value used here,
     * 2131165354, starts the btn_ run, so no field of this class takes 2131165286 through
     * 2131165353.
     */
    public static final int abc_vector_test = 2131165285;
    /**
     * The two tooltip_frame_ fields form the last run, 2131165799 and 2131165800, with dark before
     * light in name order.
     */
    public static final int tooltip_frame_dark = 2131165799;
    public static final int tooltip_frame_light = 2131165800;
}
