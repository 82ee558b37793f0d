/*
 * Holds int identifiers named after feedback-setting strings and toolbar, menu, search and font
 * strings. Six feedback entries are blank finals assigned in the static initializer, and the rest
 * are initialized inline.
 */
package app.res;

public final class ResourceIds {
  /**
   * This is a blank final, so it is not a compile-time constant. Its value is read at run time
   * rather than copied into callers, and it cannot serve as a switch case label or an annotation
   * value.
   */
  public static final int setting_feedback_title;
  /**
   * Inline-initialized fields are compile-time constants that javac copies into referencing
   * classes, so changing one requires recompiling every caller.
   */
  public static final int setting_feedback_problem = 2131689809;
  public static final int setting_feedback_hint_email = 2131689807;
  public static final int setting_feedback_hint_suggestion1 = 2131689808;
  public static final int setting_tip_email_error;
  /**
   * Assigned at 196 in the static block, so it is not a constant expression.
   */
  public static final int setting_tip_empty_question_descript;
  public static final int setting_tip_question_descript_too_much;
  public static final int setting_thx_feedback;
  public static final int setting_http_request_failed;
  /**
   * The remaining fields are all inline constants with fixed values.
   */
  public static final int abc_action_mode_done = 2131689499;
  public static final int abc_activity_chooser_view_see_all = 2131689500;
  public static final int abc_activitychooserview_choose_application = 2131689501;
  public static final int abc_capital_off = 2131689502;
  public static final int abc_capital_on = 2131689503;
  public static final int abc_font_family_body_1_material = 2131689504;
  public static final int abc_font_family_body_2_material = 2131689505;
  public static final int abc_font_family_button_material = 2131689506;
  public static final int abc_font_family_caption_material = 2131689507;
  public static final int abc_font_family_display_1_material = 2131689508;
  public static final int abc_font_family_display_2_material = 2131689509;
  public static final int abc_font_family_display_3_material = 2131689510;
  public static final int abc_font_family_display_4_material = 2131689511;
  public static final int abc_font_family_headline_material = 2131689512;
  public static final int abc_font_family_menu_material = 2131689513;
  public static final int abc_font_family_subhead_material = 2131689514;
  public static final int abc_font_family_title_material = 2131689515;
  public static final int abc_search_hint = 2131689526;
  public static final int abc_searchview_description_clear = 2131689527;
  public static final int abc_searchview_description_query = 2131689528;
  public static final int abc_searchview_description_search = 2131689529;
  public static final int abc_searchview_description_submit = 2131689530;
  public static final int abc_searchview_description_voice = 2131689531;
  public static final int abc_shareactionprovider_share_with = 2131689532;
  public static final int abc_shareactionprovider_share_with_application = 2131689533;
  /**
   * Inline constant like its neighbours. Moving it into the static block would change how callers
   * compile against it.
   */
  public static final int search_menu_title = 2131689795;
  public static final int abc_action_bar_home_description = 2131689496;
  public static final int abc_action_bar_up_description = 2131689497;
  public static final int abc_action_menu_overflow_description = 2131689498;
  public static final int abc_menu_alt_shortcut_label = 2131689516;
  public static final int abc_menu_ctrl_shortcut_label = 2131689517;
  public static final int abc_menu_delete_shortcut_label = 2131689518;
  public static final int abc_menu_enter_shortcut_label = 2131689519;
  public static final int abc_menu_function_shortcut_label = 2131689520;
  public static final int abc_menu_meta_shortcut_label = 2131689521;
  public static final int abc_menu_shift_shortcut_label = 2131689522;
  public static final int abc_menu_space_shortcut_label = 2131689523;
  public static final int abc_menu_sym_shortcut_label = 2131689524;
  public static final int abc_prepend_shortcut_label = 2131689525;
  /**
   * An inline constant, so referencing classes keep their own copy of its value.
   */
  public static final int status_bar_notification_info_overflow = 2131689839;
  public static final int abc_toolbar_collapse_description = 2131689534;

  static {
    // The order of assignments here is free, but each blank final must be assigned exactly once in
    // this block or the class will not compile.
    setting_tip_email_error = 2131689813;
    setting_feedback_title = 2131689810;
    setting_tip_empty_question_descript = 2131689814;
    setting_tip_question_descript_too_much = 2131689815;
    setting_thx_feedback = 2131689812;
    setting_http_request_failed = 2131689811;
  }
}
