/*
 * Mirrors selected entries of the generated R.string class as named int constants in StringIds, so
 * other code can reach these string resource ids through one class.
 */
package com.bravovio.player;

public final class ResourceIds {
  /**
   * Each value is a resource id, not text. Resources.getString or Context.getString resolves it to
   * the string for the current configuration.
   */
  public static final class StringIds {
    /**
     * The abc_ entries carry the prefix used by AppCompat's bundled strings. Like the rest of the
     * list, they are kept in alphabetical order.
     */
    public static final int abc_action_bar_home_description = R.string.abc_action_bar_home_description;
    public static final int abc_action_bar_up_description = R.string.abc_action_bar_up_description;
    public static final int abc_action_menu_overflow_description = R.string.abc_action_menu_overflow_description;
    public static final int abc_action_mode_done = R.string.abc_action_mode_done;
    public static final int abc_activity_chooser_view_see_all = R.string.abc_activity_chooser_view_see_all;
    public static final int abc_activitychooserview_choose_application = R.string.abc_activitychooserview_choose_application;
    public static final int abc_capital_off = R.string.abc_capital_off;
    public static final int abc_capital_on = R.string.abc_capital_on;
    public static final int abc_font_family_body_1_material = R.string.abc_font_family_body_1_material;
    public static final int abc_font_family_body_2_material = R.string.abc_font_family_body_2_material;
    public static final int abc_font_family_button_material = R.string.abc_font_family_button_material;
    public static final int abc_font_family_caption_material = R.string.abc_font_family_caption_material;
    public static final int abc_font_family_display_1_material = R.string.abc_font_family_display_1_material;
    public static final int abc_font_family_display_2_material = R.string.abc_font_family_display_2_material;
    public static final int abc_font_family_display_3_material = R.string.abc_font_family_display_3_material;
    public static final int abc_font_family_display_4_material = R.string.abc_font_family_display_4_material;
    public static final int abc_font_family_headline_material = R.string.abc_font_family_headline_material;
    public static final int abc_font_family_menu_material = R.string.abc_font_family_menu_material;
    public static final int abc_font_family_subhead_material = R.string.abc_font_family_subhead_material;
    public static final int abc_font_family_title_material = R.string.abc_font_family_title_material;
    public static final int abc_search_hint = R.string.abc_search_hint;
    public static final int abc_searchview_description_clear = R.string.abc_searchview_description_clear;
    public static final int abc_searchview_description_query = R.string.abc_searchview_description_query;
    public static final int abc_searchview_description_search = R.string.abc_searchview_description_search;
    public static final int abc_searchview_description_submit = R.string.abc_searchview_description_submit;
    public static final int abc_searchview_description_voice = R.string.abc_searchview_description_voice;
    public static final int abc_shareactionprovider_share_with = R.string.abc_shareactionprovider_share_with;
    public static final int abc_shareactionprovider_share_with_application = R.string.abc_shareactionprovider_share_with_application;
    public static final int abc_toolbar_collapse_description = R.string.abc_toolbar_collapse_description;
    public static final int app_name = R.string.app_name;
    public static final int error_confirm = R.string.error_confirm;
    /**
     * The pref_key_ ids resolve to strings. To use one as a preference key, the string must be
     * looked up first, because the int itself is not the key.
     */
    public static final int pref_key_decoder_loop_filter = R.string.pref_key_decoder_loop_filter;
    public static final int pref_key_decoder_pixel_format = R.string.pref_key_decoder_pixel_format;
    public static final int pref_key_decoder_type_auto = R.string.pref_key_decoder_type_auto;
    public static final int pref_key_decoder_type_hardware = R.string.pref_key_decoder_type_hardware;
    public static final int pref_key_decoder_type_mediacodec = R.string.pref_key_decoder_type_mediacodec;
    public static final int pref_key_decoder_type_software = R.string.pref_key_decoder_type_software;
    public static final int pref_key_is_audio_output_opensl_es = R.string.pref_key_is_audio_output_opensl_es;
    public static final int pref_key_is_soft_high_performance = R.string.pref_key_is_soft_high_performance;
    public static final int pref_key_player_aspect_ratio = R.string.pref_key_player_aspect_ratio;
    public static final int pref_key_player_auto_brightness = R.string.pref_key_player_auto_brightness;
    public static final int pref_key_player_auto_volume = R.string.pref_key_player_auto_volume;
    public static final int pref_key_player_brightness = R.string.pref_key_player_brightness;
    public static final int pref_key_player_decoder_hw_first = R.string.pref_key_player_decoder_hw_first;
    public static final int pref_key_player_decoder_sw_first = R.string.pref_key_player_decoder_sw_first;
    public static final int pref_key_player_decoder_type = R.string.pref_key_player_decoder_type;
    public static final int pref_key_player_definition = R.string.pref_key_player_definition;
    public static final int pref_key_player_is_support_gapless = R.string.pref_key_player_is_support_gapless;
    public static final int pref_key_player_volume = R.string.pref_key_player_volume;
    public static final int pref_key_reset_initial = R.string.pref_key_reset_initial;
    public static final int pref_player_root_key = R.string.pref_player_root_key;
    /**
     * pref_summary_ and pref_title_ ids pair with pref_key_ ids of the same suffix; for example,
     * decoder_type_auto appears in all three groups.
     */
    public static final int pref_summary_decoder_type_auto = R.string.pref_summary_decoder_type_auto;
    public static final int pref_summary_decoder_type_hardware = R.string.pref_summary_decoder_type_hardware;
    public static final int pref_summary_decoder_type_mediacodec = R.string.pref_summary_decoder_type_mediacodec;
    public static final int pref_summary_decoder_type_software = R.string.pref_summary_decoder_type_software;
    public static final int pref_summary_is_soft_high_performance = R.string.pref_summary_is_soft_high_performance;
    public static final int pref_summary_opensl_es = R.string.pref_summary_opensl_es;
    public static final int pref_summary_player_hardware = R.string.pref_summary_player_hardware;
    public static final int pref_summary_player_software = R.string.pref_summary_player_software;
    public static final int pref_title_aspect_ratio = R.string.pref_title_aspect_ratio;
    public static final int pref_title_audio_output = R.string.pref_title_audio_output;
    public static final int pref_title_auto_brightness = R.string.pref_title_auto_brightness;
    public static final int pref_title_auto_volume = R.string.pref_title_auto_volume;
    public static final int pref_title_brightness = R.string.pref_title_brightness;
    public static final int pref_title_decoder_type = R.string.pref_title_decoder_type;
    public static final int pref_title_decoder_type_auto = R.string.pref_title_decoder_type_auto;
    public static final int pref_title_decoder_type_hardware = R.string.pref_title_decoder_type_hardware;
    public static final int pref_title_decoder_type_mediacodec = R.string.pref_title_decoder_type_mediacodec;
    public static final int pref_title_decoder_type_software = R.string.pref_title_decoder_type_software;
    public static final int pref_title_definition = R.string.pref_title_definition;
    public static final int pref_title_is_soft_high_performance = R.string.pref_title_is_soft_high_performance;
    public static final int pref_title_loop_filter = R.string.pref_title_loop_filter;
    public static final int pref_title_opensl_es = R.string.pref_title_opensl_es;
    public static final int pref_title_pixel_format = R.string.pref_title_pixel_format;
    public static final int pref_title_player_advanced = R.string.pref_title_player_advanced;
    public static final int pref_title_player_decoder = R.string.pref_title_player_decoder;
    public static final int pref_title_player_hardware = R.string.pref_title_player_hardware;
    public static final int pref_title_player_software = R.string.pref_title_player_software;
    public static final int pref_title_playing = R.string.pref_title_playing;
    public static final int pref_title_reset_initial = R.string.pref_title_reset_initial;
    public static final int pref_title_software_decoder = R.string.pref_title_software_decoder;
    public static final int pref_title_volume = R.string.pref_title_volume;
    /**
     * The remaining ids sit outside the pref_ groups.
     */
    public static final int rationale_ask = R.string.rationale_ask;
    public static final int rationale_ask_again = R.string.rationale_ask_again;
    public static final int search_menu_title = R.string.search_menu_title;
    public static final int shipped_ffmpeg_version = R.string.shipped_ffmpeg_version;
    public static final int status_bar_notification_info_overflow = R.string.status_bar_notification_info_overflow;
    public static final int title_settings_dialog = R.string.title_settings_dialog;
    public static final int video_title_episode = R.string.video_title_episode;
  }
}
