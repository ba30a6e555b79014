/*
 * Holds named int constants and nothing else. Most get their value in the declaration, which makes
 * them compile-time constants that javac copies into each class using them; eight are blank finals
 * assigned in the static initializer, so they are read from this class at run time and reading one
 * triggers its initialization. No two constants share a value.
 */
package crm.app.ids;

public final class ViewIds {

    /**
     * These literal constants are inlined into callers, so a changed value reaches other classes
     * only after they are recompiled.
     */
    static public final int content = 2131230787;
    static public final int title = 2131231011;
    static public final int message = 2131230904;
    static public final int textSpacerNoTitle = 2131230973;

    static public final int textSpacerNoButtons = 2131230972;

    static public final int buttonPanel = 2131230772;
    /**
     * A blank final assigned in the static block, so unlike its literal neighbours it is not a
     * constant expression and cannot serve as a switch case label.
     */
    static public final int id_buttonCancel;

    static public final int action_menu_divider = 2131230737;

    /**
     * These three are blank finals as well, assigned in the static block.
     */
    static public final int id_btn_alert_dialog_ok;
    static public final int id_btn_alert_dialog_cancel;
    static public final int dialodCancelDivider;

    /**
     * Also blank finals, given their values in the static block.
     */
    static public final int id_processing_dialog_spinner;
    static public final int id_txt_processing_dialog_title;

    static public final int id_alert_dialog_action_icon = 2131230827;
    /**
     * Assigned in the static block, while id_alert_dialog_action_icon just above is a literal
     * constant.
     */
    static public final int id_txt_alert_dialog_title;
    static public final int id_txt_alert_dialog_msg;

    /**
     * From here to the end of the list each value is larger than the one before it.
     */
    static public final int action_bar = 2131230726;
    static public final int action_bar_activity_content = 2131230727;
    static public final int action_bar_container = 2131230728;
    static public final int action_bar_root = 2131230729;
    static public final int action_bar_spinner = 2131230730;
    static public final int action_bar_subtitle = 2131230731;
    static public final int action_bar_title = 2131230732;
    static public final int action_container = 2131230733;
    static public final int action_context_bar = 2131230734;
    static public final int action_divider = 2131230735;
    static public final int action_image = 2131230736;
    static public final int action_menu_presenter = 2131230738;
    static public final int action_mode_bar = 2131230739;
    static public final int action_mode_bar_stub = 2131230740;
    static public final int action_mode_close_button = 2131230741;
    static public final int action_text = 2131230742;
    static public final int actions = 2131230743;
    static public final int activity_chooser_view_content = 2131230744;
    static public final int add = 2131230745;
    static public final int alertTitle = 2131230747;
    static public final int async = 2131230751;
    static public final int blocking = 2131230753;
    static public final int bottom = 2131230754;
    static public final int checkbox = 2131230780;
    static public final int chronometer = 2131230782;
    static public final int contentPanel = 2131230788;
    static public final int custom = 2131230789;
    static public final int customPanel = 2131230790;
    static public final int decor_content_parent = 2131230791;
    static public final int default_activity_button = 2131230792;
    static public final int edit_query = 2131230809;
    static public final int end = 2131230814;
    static public final int expand_activities_button = 2131230815;
    static public final int expanded_menu = 2131230816;
    static public final int forever = 2131230820;
    static public final int group_divider = 2131230821;
    static public final int home = 2131230823;
    static public final int icon = 2131230825;
    static public final int icon_group = 2131230826;
    static public final int image = 2131230838;
    static public final int info = 2131230848;
    static public final int italic = 2131230849;
    static public final int left = 2131230883;
    static public final int line1 = 2131230884;
    static public final int line3 = 2131230885;
    static public final int listMode = 2131230886;
    static public final int list_item = 2131230891;
    static public final int multiply = 2131230906;
    static public final int none = 2131230908;
    static public final int normal = 2131230909;
    static public final int notification_background = 2131230910;
    static public final int notification_main_column = 2131230911;
    static public final int notification_main_column_container = 2131230912;
    static public final int parentPanel = 2131230915;
    static public final int progress_circular = 2131230916;
    static public final int progress_horizontal = 2131230917;
    static public final int radio = 2131230918;
    static public final int right = 2131230919;
    static public final int right_icon = 2131230920;
    static public final int right_side = 2131230921;
    static public final int screen = 2131230923;
    static public final int scrollIndicatorDown = 2131230924;
    static public final int scrollIndicatorUp = 2131230925;
    static public final int scrollView = 2131230926;
    static public final int search_badge = 2131230930;
    static public final int search_bar = 2131230931;
    static public final int search_button = 2131230932;
    static public final int search_close_btn = 2131230933;
    static public final int search_edit_frame = 2131230934;
    static public final int search_go_btn = 2131230935;
    static public final int search_mag_icon = 2131230936;
    static public final int search_plate = 2131230937;
    static public final int search_src_text = 2131230938;
    static public final int search_voice_btn = 2131230939;
    static public final int select_dialog_listview = 2131230940;
    static public final int shortcut = 2131230941;
    static public final int spacer = 2131230945;
    static public final int split_action_bar = 2131230946;
    static public final int src_atop = 2131230947;
    static public final int src_in = 2131230948;
    static public final int src_over = 2131230949;
    static public final int start = 2131230950;
    static public final int submenuarrow = 2131230951;
    static public final int submit_area = 2131230952;
    static public final int tabMode = 2131230954;
    static public final int tag_transition_group = 2131230965;
    static public final int tag_unhandled_key_event_manager = 2131230966;
    static public final int tag_unhandled_key_listeners = 2131230967;
    static public final int text = 2131230970;
    static public final int text2 = 2131230971;
    static public final int time = 2131231010;
    static public final int titleDividerNoCustom = 2131231012;
    static public final int title_template = 2131231013;
    static public final int top = 2131231014;
    static public final int topPanel = 2131231015;
    static public final int uniform = 2131231017;
    static public final int up = 2131231018;
    static public final int wrap_content = 2131231022;

    static {
        // Runs once when the class is initialized, before any of these eight fields can be read;
        // Java requires each blank static final to be assigned exactly once here or the class does
        // not compile.
        dialodCancelDivider = 2131230793;
        id_btn_alert_dialog_cancel = 2131230828;
        id_btn_alert_dialog_ok = 2131230829;
        id_buttonCancel = 2131230830;
        id_processing_dialog_spinner = 2131230832;
        id_txt_alert_dialog_msg = 2131230833;
        id_txt_alert_dialog_title = 2131230834;
        id_txt_processing_dialog_title = 2131230835;
    }

}
