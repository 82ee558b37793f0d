/*
 * Holds integer view ids as named public static final ints, with no methods. The values rise with
 * the alphabetical order of the names, with gaps between some. Most are compile-time constants,
 * while three get their values in the static initializer.
 */
package app.push;

/**
 * 组件 id
 */

@SuppressWarnings("unused")
public final class ViewIds {

    /**
     * A field initialized with a literal is a constant variable. The compiler copies its value
     * into every class that uses it, so a changed value reaches those classes only after they are
     * recompiled. Such fields may also serve as switch case labels.
     */
    public static final int action0 = 0x7f09000a;
    public static final int action_bar = 0x7f09000b;
    public static final int action_bar_activity_content = 0x7f09000c;
    public static final int action_bar_container = 0x7f09000d;
    public static final int action_bar_root = 0x7f09000e;
    public static final int action_bar_spinner = 0x7f09000f;
    public static final int action_bar_subtitle = 0x7f090010;
    public static final int action_bar_title = 0x7f090011;
    public static final int action_container = 0x7f090012;
    public static final int action_context_bar = 0x7f090013;
    public static final int action_divider = 0x7f090014;
    public static final int action_image = 0x7f090016;
    public static final int action_menu_divider = 0x7f090017;
    public static final int action_menu_presenter = 0x7f090018;
    public static final int action_mode_bar = 0x7f090019;
    public static final int action_mode_bar_stub = 0x7f09001a;
    public static final int action_mode_close_button = 0x7f09001b;
    public static final int action_text = 0x7f09001d;
    public static final int actions = 0x7f09001e;
    public static final int activity_chooser_view_content = 0x7f09001f;
    public static final int add = 0x7f090021;
    public static final int adjust_height = 0x7f090023;
    public static final int adjust_width = 0x7f090024;
    public static final int alertTitle = 0x7f090025;
    public static final int async = 0x7f09002b;
    public static final int auto = 0x7f09002d;
    public static final int blocking = 0x7f090033;
    public static final int bottom = 0x7f090035;
    public static final int buttonPanel = 0x7f09004b;
    public static final int cancel_action = 0x7f09004d;
    public static final int checkbox = 0x7f090052;
    public static final int chronometer = 0x7f090054;
    public static final int content = 0x7f090060;
    public static final int contentPanel = 0x7f090061;
    public static final int custom = 0x7f090069;
    public static final int customPanel = 0x7f09006a;
    public static final int dark = 0x7f09006c;
    public static final int decor_content_parent = 0x7f09006d;
    public static final int default_activity_button = 0x7f09006e;
    public static final int edit_query = 0x7f090089;
    public static final int end = 0x7f090091;
    public static final int end_padder = 0x7f090092;
    public static final int expand_activities_button = 0x7f09009c;
    public static final int expanded_menu = 0x7f09009d;
    public static final int forever = 0x7f0900ad;
    public static final int group_divider = 0x7f0900b4;
    public static final int home = 0x7f0900b9;
    public static final int icon = 0x7f0900be;
    public static final int icon_group = 0x7f0900bf;
    public static final int icon_only = 0x7f0900c0;
    public static final int image = 0x7f0900c3;
    public static final int info = 0x7f0900cb;
    public static final int italic = 0x7f0900cd;
    public static final int left = 0x7f090117;
    public static final int light = 0x7f090119;
    public static final int line1 = 0x7f09011b;
    public static final int line3 = 0x7f09011c;
    public static final int listMode = 0x7f09011e;
    public static final int list_item = 0x7f09011f;
    /**
     * Blank final filled in by the static block, so it is not a constant variable. Callers read it
     * at run time, the first read initializes this class, and it cannot be a switch case label.
     */
    public static final int loading;
    public static final int media_actions = 0x7f09013d;
    public static final int message = 0x7f09013e;
    public static final int multiply = 0x7f090148;
    public static final int none = 0x7f09014d;
    public static final int normal = 0x7f09014e;
    public static final int notification_background = 0x7f090150;
    public static final int notification_main_column = 0x7f090152;
    public static final int notification_main_column_container = 0x7f090153;
    public static final int parentPanel = 0x7f09015a;
    public static final int progress_circular = 0x7f09017c;
    public static final int progress_horizontal = 0x7f09017d;
    public static final int radio = 0x7f090182;
    public static final int right = 0x7f09018b;
    public static final int right_icon = 0x7f09018c;
    public static final int right_side = 0x7f09018d;
    public static final int screen = 0x7f09019d;
    public static final int scrollIndicatorDown = 0x7f09019f;
    public static final int scrollIndicatorUp = 0x7f0901a0;
    public static final int scrollView = 0x7f0901a1;
    public static final int search_badge = 0x7f0901a7;
    public static final int search_bar = 0x7f0901a8;
    public static final int search_button = 0x7f0901aa;
    public static final int search_close_btn = 0x7f0901ad;
    public static final int search_edit_frame = 0x7f0901b1;
    public static final int search_go_btn = 0x7f0901b5;
    public static final int search_mag_icon = 0x7f0901b9;
    public static final int search_plate = 0x7f0901bb;
    public static final int search_src_text = 0x7f0901c2;
    public static final int search_voice_btn = 0x7f0901c7;
    public static final int select_dialog_listview = 0x7f0901c9;
    public static final int shortcut = 0x7f0901d7;
    public static final int spacer = 0x7f0901e8;
    public static final int split_action_bar = 0x7f0901ea;
    public static final int src_atop = 0x7f0901ec;
    public static final int src_in = 0x7f0901ed;
    public static final int src_over = 0x7f0901ee;
    public static final int standard = 0x7f0901f0;
    public static final int start = 0x7f0901f1;
    public static final int status_bar_latest_event_content = 0x7f0901f3;
    public static final int submenuarrow = 0x7f0901fb;
    public static final int submit_area = 0x7f0901fc;
    public static final int tabMode = 0x7f090202;
    public static final int tag_transition_group = 0x7f090203;
    public static final int tag_unhandled_key_event_manager = 0x7f090204;
    public static final int tag_unhandled_key_listeners = 0x7f090205;
    public static final int text = 0x7f090206;
    public static final int text2 = 0x7f090207;
    public static final int textSpacerNoButtons = 0x7f090208;
    public static final int textSpacerNoTitle = 0x7f090209;
    public static final int time = 0x7f090212;
    public static final int title = 0x7f090213;
    public static final int titleDividerNoCustom = 0x7f090214;
    public static final int title_template = 0x7f090219;
    public static final int top = 0x7f09021f;
    public static final int topPanel = 0x7f090220;
    public static final int uniform = 0x7f090252;
    public static final int up = 0x7f090254;
    /**
     * Like loading, this and webview get their values in the static block, so the same run-time
     * read and switch restriction apply to both.
     */
    public static final int webViewParent;
    public static final int webview;
    public static final int wide = 0x7f090279;
    public static final int wrap_content = 0x7f09027c;

    static {
        // 在静态块中赋值，不作为编译期常量
        loading = 0x7f09012f;
        // Each blank final must be assigned exactly once in this block or the class fails to
        // compile, so any new blank final needs its own assignment here.
        webViewParent = 0x7f090271;
        webview = 0x7f090278;
    }
}
