/*
 * Gives each of 29 names a fixed int constant, copied into reading classes at compile time like
 * the other constant classes here. The abc_ names use 2131623936 through 2131623962 without a gap,
 * ascending in alphabetical order. search_menu_title and status_bar_notification_info_overflow
 * stand apart at 2131624201 and 2131624207.
 */
package app.res;

public final class StringIds {
    public static final int abc_action_bar_up_description = 2131623937;
    public static final int abc_searchview_description_search = 2131623957;
    public static final int abc_action_bar_home_description = 2131623936;
    public static final int abc_toolbar_collapse_description = 2131623962;
    public static final int abc_shareactionprovider_share_with = 2131623960;
    public static final int abc_shareactionprovider_share_with_application = 2131623961;
    public static final int abc_action_menu_overflow_description = 2131623938;
    public static final int abc_action_mode_done = 2131623939;
    /**
     * abc_activity_chooser_view_see_all (2131623940) sorts before this field (2131623941) because
     * an underscore comes before the letter c in character order.
     */
    public static final int abc_activitychooserview_choose_application = 2131623941;
    public static final int abc_activity_chooser_view_see_all = 2131623940;
    public static final int status_bar_notification_info_overflow = 2131624207;
    public static final int abc_searchview_description_submit = 2131623958;
    public static final int abc_searchview_description_voice = 2131623959;
    public static final int abc_searchview_description_query = 2131623956;
    public static final int abc_searchview_description_clear = 2131623955;
    public static final int abc_search_hint = 2131623954;
    /**
     * The abc_menu_ shortcut label fields run from 2131623944 for alt to 2131623952 for sym, one
     * per name in alphabetical order. abc_prepend_shortcut_label follows them at 2131623953.
     */
    public static final int abc_prepend_shortcut_label = 2131623953;
    public static final int abc_menu_sym_shortcut_label = 2131623952;
    public static final int abc_menu_space_shortcut_label = 2131623951;
    public static final int abc_menu_shift_shortcut_label = 2131623950;
    public static final int search_menu_title = 2131624201;
    public static final int abc_menu_meta_shortcut_label = 2131623949;
    public static final int abc_menu_function_shortcut_label = 2131623948;
    public static final int abc_menu_enter_shortcut_label = 2131623947;
    public static final int abc_menu_delete_shortcut_label = 2131623946;
    public static final int abc_menu_ctrl_shortcut_label = 2131623945;
    public static final int abc_menu_alt_shortcut_label = 2131623944;
    public static final int abc_capital_on = 2131623943;
    public static final int abc_capital_off = 2131623942;
}
