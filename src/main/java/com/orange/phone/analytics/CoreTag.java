/*
 * Collects the analytics vocabulary for the app's core features. It holds public String keys for
 * values placed in event extras, plus three nested catalogs of prebuilt tag objects: events, page
 * views and attributes. Other code reads the shared static instances, for example
 * Event.CALL_OUTGOING or Activity.SETTINGS. Each instance carries only a value string and, for
 * most events, an event name given to the Tag superclass. The one method,
 * getEmergencyCallTagExtras, builds the extras Bundle for an emergency call. The private
 * constructor keeps other classes from instantiating CoreTag.
 */
package com.orange.phone.analytics;

import android.content.Context;
import android.os.Bundle;
import android.telecom.PhoneAccountHandle;

import com.orange.phone.util.SimOperatorUtils;

/**
 * Define all generic analytics tag.
 *
 */
public final class CoreTag {

    /**
     * Extra key "embedded". Each public String key here names an entry in a Bundle of event
     * extras. A Bundle keeps one value per key, so two keys with the same text would overwrite
     * each other in the same Bundle. A new key therefore needs text that no other key in this
     * class or in MultiserviceTag already uses.
     */
    public static final String EMBEDDED_EXTRA = "embedded";

    /**
     * Extra key "status". Only the key is fixed here; the type and range of the value stored under
     * it are decided by whichever caller fills the Bundle.
     */
    public static final String STATUS_CODE = "status";

    /**
     * Key written by getEmergencyCallTagExtras. It carries the number argument exactly as passed,
     * with no normalisation. Bundle accepts a null String value, so a null number still produces
     * this key with a null entry.
     */
    public static final String CALL_EXTRA_EMERGENCY_NUMBER = "called_emergency_number";
    /**
     * Duration and hash keys for call events. These constants define only the key text. Nothing in
     * this class computes a duration or a hash, so the unit of the duration and the form of the
     * hash are set where the Bundle is filled.
     */
    public static final String CALL_EXTRA_DURATION = "call_duration";
    public static final String CALL_EXTRA_NUMBER_HASH = "hash_msisdn";
    /**
     * The singular and plural country keys are two different strings. getEmergencyCallTagExtras
     * writes the plural COUNTRY_CODES key in both branches, even when a single phone account
     * handle is given. Code reading that Bundle must look up COUNTRY_CODES, not COUNTRY_CODE.
     */
    public static final String COUNTRY_CODE = "country_code";
    public static final String COUNTRY_CODES = "country_codes";

    /**
     * Accessibility keys all share the "accessibility_" prefix. The font-size key holds
     * "accessibility_size", with no "font" in the string. Search by the string, not the constant
     * name, when matching reported data.
     */
    public static final String ACCESSIBILITY_ORIENTATION = "accessibility_orientation";
    public static final String ACCESSIBILITY_TALK_BACK_ENABLED = "accessibility_talk_back_enabled";
    public static final String ACCESSIBILITY_NAV_KEYBOARD_ENABLED = "accessibility_nav_keyboard_enabled";
    public static final String ACCESSIBILITY_FONT_SIZE = "accessibility_size";

    /**
     * Keys for external directory lookups, third-party apps and SMS. SMS_EXTRA is the upper-case
     * "SMS". Keys are plain Java strings, so changing their case gives a different key.
     */
    public static final String EXT_DIR_TYPE_EXTRA = "ext_dir_type";
    public static final String EXT_DIR_NAME_EXTRA = "ext_dir_name";
    public static final String THIRD_PARTY_EXTRA = "third_party_name";
    public static final String SMS_EXTRA = "SMS";
    /**
     * The watch keys all end in "_displayed" in their values, while the constant names end in
     * _EXTRA. Names and values do not match word for word; for example,
     * WATCH_INCOMING_CALL_LOCAL_EXTRA holds "local_contact_displayed".
     */
    public static final String WATCH_INCOMING_CALL_TELEMARKETING_EXTRA = "telemarketing_displayed";
    public static final String WATCH_INCOMING_CALL_MALICIOUS_EXTRA = "malicious_displayed";
    public static final String WATCH_INCOMING_CALL_LOCAL_EXTRA = "local_contact_displayed";
    public static final String WATCH_INCOMING_CALL_APPROVED_EXTRA = "approved_displayed";
    public static final String WATCH_INCOMING_CALL_REVERSE_DIRECTORY_EXTRA = "reverse_directory_info_displayed";
    /**
     * FIRST_CONFIG and DEFAULT_OPENING_SCREEN_CHOICE are extra keys. The second has the same text
     * as the event value TAG_SET_DEFAULT_OPENING_SCREEN_CHOICE minus its "set_" prefix, so the key
     * and the event value stay distinct strings.
     */
    public static final String FIRST_CONFIG = "first_config";
    public static final String DEFAULT_OPENING_SCREEN_CHOICE = "default_opening_screen_choice";

    /**
     * Key for a SIM value. Only the key text is fixed here; what is stored under it comes from the
     * caller.
     */
    public static final String SIM_MCC = "sim_mcc";

    /**
     * Key for the device model. Which model string is stored, and in what form, is decided by the
     * caller.
     */
    public static final String DEVICE_MODEL_EXTRA = "device_model";

    /**
     * Key with the text "or_vvm_installed", used as it stands.
     */
    public static final String OR_VVM_INSTALLED = "or_vvm_installed";

    /**
     * The USSD key text is the short generic "code". Keep it distinct from the other short keys
     * ("status", "type", "origin", "delay", "cause") whenever several of them share one Bundle.
     */
    public static final String USSD_CODE_EXTRA = "code";

    /**
     * Reminder keys "origin", "delay" and "cause", plus SUGGESTED_TYPE as "type". These are
     * generic words. MultiserviceTag uses longer keys that end in "_delay", so the "delay" key
     * here does not clash with those.
     */
    public static final String REMINDER_ORIGIN = "origin";
    public static final String REMINDER_DELAY = "delay";
    public static final String REMINDER_CAUSE = "cause";
    public static final String SUGGESTED_TYPE = "type";


    private static final String SELECT_CONTENT_CATEGORY = "select_content";
    private static final String CALL_CATEGORY = "call";

    /**
     * Private constructor. CoreTag is a final holder of constants, one static helper and nested
     * classes, so callers reach its members statically and no instance is ever created outside it.
     */
    private CoreTag() {}

    /**
     * Get the Call event extras data for an emergency call
     *
     * @param number emergency phone number
     * @param phoneAccountHandle account to make the call, may be null
     * @return extras bundle
     */
    public static Bundle getEmergencyCallTagExtras(Context context, String number, PhoneAccountHandle phoneAccountHandle) {
        // Builds a new Bundle on every call. Callers can add more extras to the result without
        // touching shared state. The context is used only as the argument passed to
        // SimOperatorUtils.
        Bundle extras = new Bundle();
        // The number is stored first and unconditionally, so it is present whichever branch below
        // fills the country entry.
        extras.putString(CoreTag.CALL_EXTRA_EMERGENCY_NUMBER, number);

        // The handle decides which lookup fills COUNTRY_CODES. With no handle, the context-wide
        // getSimOperator value is used. With a handle, getMccMncForHandle resolves the value for
        // that account. Either way the same key is written exactly once.
        if (phoneAccountHandle == null) {
            // Null-handle branch. The stored value comes from getSimOperator(context) alone, so it
            // cannot reflect a particular phone account; no handle reaches the lookup.
            extras.putString(CoreTag.COUNTRY_CODES, SimOperatorUtils.getSimOperator(context));
        } else {
            // Handle branch. The handle is passed through unchanged. Whatever getMccMncForHandle
            // returns, including null, is stored as is, because putString does not reject null
            // values.
            extras.putString(CoreTag.COUNTRY_CODES, SimOperatorUtils.getMccMncForHandle(context, phoneAccountHandle));
        }
        // The result holds exactly two entries: called_emergency_number and country_codes.
        // Example: number "112" with a null handle gives called_emergency_number=112 and
        // country_codes set to the getSimOperator result.
        return extras;
    }

/**
 * List of core tags (main app actions) to track the user's actions through the application
 *
 */
public static class Event extends Tag.Event {
    /**
     * Private tag values for events begin here. Each TAG_ string is the value passed to the
     * Tag.Event constructor by the matching public field further down. The public field name does
     * not always repeat the TAG_ name, so search for both when renaming.
     */
    private static final String TAG_LAUNCH_APP = "app_launched";
    /**
     * Call-direction tags. These two and the two unknown-number tags below are the only events
     * created with the "call" event name. Every other event except LAUNCH_APP gets
     * "select_content".
     */
    private static final String TAG_CALL_INCOMING = "incoming_call";
    private static final String TAG_CALL_OUTGOING = "outgoing_call";
    private static final String TAG_UNKNOWN_INCOMING_CALL_NB = "unknown_incoming_call_nb";
    private static final String TAG_UNKNOWN_OUTGOING_CALL_NB = "unknown_outgoing_call_nb";
    /**
     * Values here mix capitalised forms ("Emergency_Number_...", "Send_message_...") with
     * lower-case ones. The strings are used exactly as written, so re-casing one produces a
     * different tag value rather than tidying it.
     */
    private static final String TAG_EMERGENCY_NUMBER_DISPLAY_MY_LOCATION = "Emergency_Number_click_on_display_my_location";
    private static final String TAG_EMERGENCY_NUMBER_CALLED_FROM_DIALPAD = "Emergency_Number_called_from_dialpad";
    private static final String TAG_SEND_MESSAGE_FROM_DIALPAD_BUTTON = "Send_message_from_dialpad_button_click";
    private static final String TAG_SEND_MESSAGE_FROM_DIALPAD_MENU = "Send_message_from_dialpad_menu_click";
    private static final String TAG_EMERGENCY_NUMBER_CALL_SCREEN_DISPLAYED = "Emergency_Number_call_screen_displayed";
    /**
     * Blocking tags are split by where the user acted (contact card, blocked list, after a report)
     * and by what was blocked (number or country). Each combination has its own value, so a new
     * entry point needs a new constant rather than reusing one of these.
     */
    private static final String TAG_BLOCK_NUMBER_USER_CONTACT_CARD = "number_blocked_by_user_in_contact_card";
    private static final String TAG_BLOCK_NUMBER_USER_BLOCKED_LIST = "number_blocked_by_user_in_blocked_list";
    private static final String TAG_BLOCK_COUNTRY_USER_BLOCKED_LIST = "popup_country_blocked_by_user_in_blocked_list";
    private static final String TAG_BLOCK_COUNTRY_USER_BLOCKED_LIST_CLICK_BLOCK_BUTTTON = "country_blocked_by_user_in_blocked_list_click_block_button";
    private static final String TAG_BLOCK_COUNTRY_USER_CONTACT_CARD = "country_blocked_by_user_in_contact_card";
    private static final String TAG_UNBLOCK_COUNTRY_USER_CONTACT_CARD = "country_unblocked_by_user_in_contact_card";
    private static final String TAG_BLOCK_NUMBER_USER_AFTER_REPORT = "number_blocked_by_user_after_report";
    private static final String TAG_COUNTRY_BLOCKED_AFTER_REPORT_YES = "Country_blocked_popup_after_user_report_click_yes";
    private static final String TAG_COUNTRY_BLOCKED_AFTER_REPORT_NO = "Country_blocked_popup_after_user_report_click_no";
    /**
     * The automatic-block tags come in pairs: malicious and telemarketing, once for the user's own
     * report and once for community reports. The public fields built from the first pair reverse
     * the word order; for example, BLOCK_MALICIOUS_NUMBER_AUTO_AFTER_REPORT uses
     * TAG_BLOCK_NUMBER_AUTO_AFTER_MALICIOUS_REPORT.
     */
    private static final String TAG_BLOCK_NUMBER_AUTO_AFTER_MALICIOUS_REPORT = "Malicious_call_automatically_blocked_linked_to_user_report";
    private static final String TAG_BLOCK_NUMBER_AUTO_AFTER_TELEMARKETING_REPORT = "Telemarketing_call_automatically_blocked_linked_to_user_report";
    private static final String TAG_UNBLOCK_NUMBER_USER_CONTACT_CARD = "number_unblocked_by_user_in_contact_card";
    private static final String TAG_UNBLOCK_NUMBER_USER_BLOCKED_LIST = "number_unblocked_by_user_in_blocked_list";
    private static final String TAG_UNBLOCK_COUNTRY_USER_BLOCKED_LIST = "country_unblocked_by_user_in_blocked_list";
    private static final String TAG_BLOCK_MALICIOUS_NUMBER_AUTO_AFTER_SPAM_FROM_COMMUNITY = "Malicious_call_automatically_blocked_linked_to_community_report";
    private static final String TAG_BLOCK_TELEMARKETING_NUMBER_AUTO_AFTER_SPAM_FROM_COMMUNITY = "Telemarketing_call_automatically_blocked_linked_to_community_report";
    /**
     * Incoming blocked-call tags, one value per blocking reason.
     */
    private static final String TAG_CALL_BLOCKED_PRIVATE_NUMBER = "incoming_blocked_call_case_private_number";
    private static final String TAG_CALL_BLOCKED_BLOCK_LIST = "incoming_blocked_call_by_block_list";
    private static final String TAG_CALL_BLOCKED_COUNTRY_BLOCK_LIST = "incoming_blocked_call_by_country_blacklist ";
    // banner
    private static final String TAG_BANNER_MALICIOUS_SERVER = "banner_malicious_from_community_displayed";
    /**
     * Banner tags form a three-by-two grid: malicious, telemarketing or acceptable, each from the
     * community or from the user. The constant names say SERVER where the values say
     * "from_community".
     */
    private static final String TAG_BANNER_TELEMARKETING_SERVER = "banner_telemarketing_from_community_displayed";
    private static final String TAG_BANNER_ACCEPTABLE_SERVER = "banner_acceptable_from_community_displayed";
    private static final String TAG_BANNER_MALICIOUS_USER = "banner_malicious_from_the_user_displayed";
    private static final String TAG_BANNER_TELEMARKETING_USER = "banner_telemarketing_from_the_user_displayed";
    private static final String TAG_BANNER_ACCEPTABLE_USER = "banner_acceptable_from_the_user_displayed";
    /**
     * Call-origin tags. Names and values differ in places: CALL_FROM_HISTORY holds
     * "call_from_calllog", and ADD_A_COMMA_CLICK's value starts with a capital "Add".
     */
    private static final String TAG_CALL_FROM_FAVORITE = "call_from_favorite";
    private static final String TAG_CALL_FROM_HISTORY = "call_from_calllog";
    private static final String TAG_ADD_A_COMMA_CLICK = "Add_a_comma_click_in_dialpad";
    private static final String TAG_CALL_FROM_DIALPAD = "call_from_dialpad";
    private static final String TAG_CALL_FROM_SEARCH_BAR = "call_from_search_bar";
    private static final String TAG_CALL_FROM_SUGGESTED_CALL = "call_from_suggested_call";
    private static final String TAG_CALL_FROM_CONTACT_CARD = "call_from_contact_card";
    private static final String TAG_USSD_CODE_FROM_CONTACT_CARD = "call_with_USSD_code_from_contact_card";
    /**
     * DIAL_FROM_EXTERNAL ("dial_from_external") and the later CALL_FROM_EXTERNAL
     * ("call_from_external") are separate values. Choose the one that matches the action being
     * tagged.
     */
    private static final String TAG_DIAL_FROM_EXTERNAL = "dial_from_external";
    // DND
    private static final String TAG_REJECT_CALL_VIA_SPHERE_DND = "reject_call_via_sphere_dnd";
    /**
     * The global DND value pairs with the sphere DND value just above it. Both become
     * select_content events.
     */
    private static final String TAG_REJECT_CALL_VIA_GLOBAL_DND = "reject_call_via_global_dnd";
    private static final String TAG_ANONYMOUS_OUTGOING_CALL = "anonymous_outgoing_call";
    private static final String TAG_ANONYMOUS_INCOMING_CALL = "anonymous_incoming_call";
    /**
     * Three caller-ID tags, split by source: reverse directory, premium number and external
     * directory. The overlay variant for the external-directory source is a separate, longer tag
     * near the end of the list.
     */
    private static final String TAG_CALLER_ID_DISPLAYED = "caller_id_displayed_from_reverse_directory";
    private static final String TAG_CALLER_ID_PREMIUM = "caller_id_displayed_from_premium_nb";
    private static final String TAG_CALLER_ID_DISPLAYED_FROM_EXT_DIR = "caller_id_displayed_from_exchange_or_other_external_directory";
    /**
     * Notification settings and terms-banner values. Their constant names are longer than the
     * values; for example, TERMS_AND_CONDITIONS_BANNER_SHOW_POPUP holds only
     * "terms_and_conditions_banner".
     */
    private static final String TAG_NOTIFICATIONS_SETTINGS = "notifications_settings";
    private static final String TAG_TERMS_AND_CONDITIONS_BANNER_SHOW_POPUP = "terms_and_conditions_banner";
    /**
     * The three rating outcomes (yes, no, do not show again) are distinct values, each with its
     * own "rated_" prefix.
     */
    private static final String TAG_RATING_YES = "rated_yes";
    private static final String TAG_RATING_NO = "rated_no";
    private static final String TAG_RATING_DO_NOT_SHOW_AGAIN = "rated_do_not_show_again";
    /**
     * Share tags, one from the help menu and two for the popup's continue and cancel buttons,
     * followed by the single feedback value "report_a_problem_or_feedback".
     */
    private static final String TAG_SHARE_THE_APP_FROM_HELP_MENU = "share_the_app_from_help_menu";
    private static final String TAG_SHARE_THE_APP_FROM_POPUP_CLICK_CONTINUE = "share_the_app_from_popup_click_continue";
    private static final String TAG_SHARE_THE_APP_FROM_POPUP_CLICK_CANCEL = "share_the_app_from_popup_click_cancel";
    private static final String TAG_REPORT_A_PROBLEM_OR_SHARE_FEEDBACK = "report_a_problem_or_feedback";
    private static final String TAG_EMERGENCY_TUTORIAL_FROM_HELP_MENU = "emergency_tutorial_from_help_menu";
    private static final String TAG_CALL_IN_AIRPLANE_MODE = "call_request_during_airplane_mode";
    private static final String TAG_UPDATE_APP_FROM_MENU = "update_app_from_menu";
    private static final String TAG_END_OF_FIRST_USE = "end_of_first_use";
    private static final String TAG_REPLACE_LAUNCH_ICON_TUTORIAL = "replace_launch_icon_tutorial";
    private static final String TAG_CLOSE_BANNER_LAUNCH_ICON_TUTO = "close_banner_launch_icon_tuto";
    /**
     * Analytics and feature switches come as activate/deactivate pairs.
     * TAG_ACTIVATE_ALL_FEATURES_FOR_OBD keeps its suffix as it stands, and there are both a
     * deactivate and a reactivate value for all features.
     */
    private static final String TAG_ACTIVATE_ANALYTICS = "activate_analytics";
    private static final String TAG_DEACTIVATE_ANALYTICS = "deactivate_analytics";
    private static final String TAG_ACTIVATE_ALL_FEATURES_FOR_OBD = "activate_all_features_for_obd";
    private static final String TAG_DEACTIVATE_ALL_FEATURES = "deactivate_all_features";
    private static final String TAG_REACTIVATE_ALL_FEATURES = "reactivate_all_features";
    private static final String TAG_AUTHORIZE_SOUNDS_SETTINGS_PERMISSION = "authorize_sounds_settings_permission";
    private static final String TAG_RINGTONES_SELECTED = "dialer_ringtone_selected";
    private static final String TAG_REMOVE_SUGGESTED = "remove_suggested";
    /**
     * Reminder tags. The save value is "save_reminder_all_cases", although the constant says only
     * SAVE_REMINDER. Deleting has separate values for the general path and the settings path.
     */
    private static final String TAG_SAVE_REMINDER = "save_reminder_all_cases";
    private static final String TAG_DELETE_REMINDER = "delete_reminder";
    private static final String TAG_DELETE_REMINDER_FROM_SETTINGS = "delete_reminder_from_settings";
    private static final String TAG_MERGE_CONFERENCE = "merge_calls";
    private static final String TAG_FAVORITE_CREATED_FROM_CONTACT_CARD = "favorite_created_from_contact_card";
    private static final String TAG_FAVORITE_REMOVED_FROM_CONTACT_CARD = "favorite_removed_from_contact_card";
    private static final String TAG_FAVORITE_CREATED_FROM_FAVORITE_SCREEN = "favorite_created_from_favorite_screen";
    private static final String TAG_REMINDER_FROM_CONTACT_CARD = "reminder_from_contact_card";
    private static final String TAG_VIDEO_REPLACE_LAUNCH_ICON_CLICK = "video_replace_launch_icon_click";
    private static final String TAG_CREATE_SHORTCUT_CLICK = "create_a_shortcut_click";
    private static final String TAG_DIALPAD_IDENTIFY_NUMBER = "identify_number_from_dialpad";
    private static final String TAG_SEARCH_IDENTIFY_NUMBER = "identify_number_from_search";
    /**
     * Quick-response reminder tags. TAG_QUICK_RESPONSE_ASAP_REMINDER_LATER holds
     * "quick_response_call_reminder_refused", so the value, not the name, tells what is recorded.
     */
    private static final String TAG_QUICK_RESPONSE_CALL_REMINDER_ASAP_ACCEPTED_AND_CREATED = "quick_response_call_reminder_asap_accepted_and_created";
    private static final String TAG_QUICK_RESPONSE_ASAP_REMINDER_LATER = "quick_response_call_reminder_refused";
    private static final String TAG_USSD_CODE = "ussd_code";
    /**
     * TAG_MMI_from_keyboard and TAG_USSD_from_keyboard keep mixed-case names. Their public fields
     * use the same mixed case, so references must match it exactly.
     */
    private static final String TAG_MMI_from_keyboard = "MMI_from_keyboard";
    private static final String TAG_USSD_from_keyboard = "USSD_from_keyboard";
    /**
     * Theme tags for download, delete and select, each a plain lower-case value.
     */
    private static final String TAG_DOWNLOAD_THEME = "download_theme";
    private static final String TAG_DELETE_THEME = "delete_theme";
    private static final String TAG_SELECT_THEME = "select_theme";
    // Dual sim management
    private static final String TAG_DUAL_SIM_POPUP_CLOSE = "dual_sim_popup_close";
    /**
     * Dual-SIM tags: popup close, discover and displayed, then experience activated or disabled.
     * All five become select_content events.
     */
    private static final String TAG_DUAL_SIM_POPUP_DISCOVER = "dual_sim_popup_discover";
    private static final String TAG_DUAL_SIM_POPUP_DISPLAYED = "dual_sim_popup_displayed";
    private static final String TAG_DUAL_SIM_EXPERIENCE_ACTIVATED = "dual_sim_experience_activated";

    private static final String TAG_DUAL_SIM_EXPERIENCE_DISABLED = "dual_sim_experience_disabled";
    // Dual sim management end
    // spam warning
    private static final String TAG_SPAM_PROTECTION_SHOW_FAKE_CALL = "spam_protection_show_fake_call";
    /**
     * Spam-protection tags. The three permission and default-app click values start with
     * "SpamProtectionScreen_click_" in CamelCase, unlike the lower-case snake_case of the first
     * three.
     */
    private static final String TAG_SPAM_PROTECTION_ACCEPT_TERMS = "spam_protection_accept_terms";
    private static final String TAG_SPAM_PROTECTION_REACTIVATE_SERVICES = "spam_protection_reactivate_services";
    private static final String TAG_SPAM_PROTECTION_ACTIVATE_CORRESPONDENT_NUMBER_PERMISSION_CLICK = "SpamProtectionScreen_click_Activate_correspondent_phone_number_permission";
    private static final String TAG_SPAM_PROTECTION_ACTIVATE_OVERLAY_CLICK = "SpamProtectionScreen_click_Activate_overlayPermission";
    private static final String TAG_SPAM_PROTECTION_DEFAULT_APP_CLICK = "SpamProtectionScreen_click_DefaultAppButton";
    // spam warning end
    private static final String TAG_PREMIUM_NUMBER_PURPLE = "premium_number_purple";
    /**
     * Premium-number tags by colour, plus satellite and two unknown-cost variants. The colours
     * appear only as words in the strings; nothing in this class maps them to any rule.
     */
    private static final String TAG_PREMIUM_NUMBER_GREEN = "premium_number_green";
    private static final String TAG_PREMIUM_NUMBER_GREY = "premium_number_grey";
    private static final String TAG_PREMIUM_NUMBER_BLUE = "premium_number_blue";
    private static final String TAG_SATELLITE_NUMBER = "satellite_number_warning_displayed";
    private static final String TAG_PREMIUM_NUMBER_UNKNOWN_EXTRA_COST = "premium_number_unknown_extra_cost";
    private static final String TAG_PREMIUM_NUMBER_UNKNOWN_POSSIBLE_EXTRA_COST = "premium_number_unknown_possible_extra_cost";
    /**
     * These values end in "_yes" although the constant names do not. For example,
     * TAG_INTERNATIONAL_CALL holds "international_calls_yes".
     */
    private static final String TAG_INTERNATIONAL_CALL = "international_calls_yes";
    private static final String TAG_DISPLAY_LOCAL_TIME_IN_CALL = "distant_local_time_displayed_yes";

    /**
     * Second-call and multi-call tags: banner displayed, hang up and answer, hold and answer,
     * reject, swap, and conference manage.
     */
    private static final String TAG_SECOND_CALL_BANNER_DISPLAYED = "second_call_banner_displayed";
    private static final String TAG_SECOND_CALL_HANGUP_AND_ANSWER = "second_call_hangup_and_answer";
    private static final String TAG_SECOND_CALL_HOLD_AND_ANSWER = "second_call_hold_and_answer";
    private static final String TAG_SECOND_CALL_REJECT = "second_call_reject";
    private static final String TAG_CALLS_SWAP = "calls_swap";
    private static final String TAG_CONFERENCE_CALL_MANAGE = "conference_call_manage";
    /**
     * The call-log banner click value uses CamelCase segments, and the default-dialer popup value
     * spells "dialler". Copy these strings exactly when matching reported data.
     */
    private static final String TAG_CALL_LOG_BANNER_CLICK_DEFAULT_APP = "CallLogTab_GreyBanner_click_DefaultAppBanner";
    private static final String TAG_DEFAULT_DIALER_POPUP_FIRST_USE = "default_dialler_native_permission_is_going_to_appear_first_use";
    /**
     * First-use tags. The constant names say ACTIVATE_ANTISPAM and PERMISSION_EXPLANATION, while
     * the values use compressed forms such as "firstuse_activatespam_continue" and
     * "firstuse_contacts_call_permissionrequired_agree".
     */
    private static final String TAG_FIRST_USE_ACTIVATE_ANTISPAM_CONTINUE = "firstuse_activatespam_continue";
    private static final String TAG_FIRST_USE_ACTIVATE_ANTISPAM_KNOW_MORE = "firstuse_activatespam_knowmore";
    private static final String TAG_FIRST_USE_ANTISPAM_EXPLANATIONS_OK = "firstuse_howspamworks_ok";
    private static final String TAG_FIRST_USE_ANTISPAM_EXPLANATIONS_OK_NOTAGREE = "firstuse_howspamworks_ok_notagree";
    private static final String TAG_FIRST_USE_PERMISSION_REQUIRED_CONTINUE = "firstuse_permissionrequired_continue";
    private static final String TAG_FIRST_USE_PERMISSION_REQUIRED_NOT_AGREE = "firstuse_permissionrequired_notagree";
    private static final String TAG_FIRST_USE_PERMISSION_EXPLANATION_I_AGREE = "firstuse_contacts_call_permissionrequired_agree";
    private static final String TAG_SMS_AND_THIRD_PARTY_APP_FROM_CONTACT_CARD = "sms_and_third_party_app_from_contact_card";
    private static final String TAG_ORANGE_MONEY_CONTACT_CARD_SEND_CLICK = "orange_money_contact_card_send_click";
    private static final String TAG_ORANGE_CUSTOMER_POPUP = "orange_customer_popup";
    private static final String TAG_NON_ORANGE_CUSTOMER_POPUP = "non_orange_customer_popup";
    // vvm
    private static final String TAG_VOICEMAIL_READ_MESSAGE = "voicemail_played_message";
    /**
     * Voicemail tab tags. The read constant holds "voicemail_played_message": the name says READ
     * where the value says played. The remaining values follow a voicemail_<action> pattern.
     */
    private static final String TAG_VOICEMAIL_CALL_FROM_VVM_TAB = "voicemail_call_from_VVM_tab";
    private static final String TAG_VOICEMAIL_3DOTS_PRESS_MESSAGE = "voicemail_3dotspress_message";
    private static final String TAG_VOICEMAIL_SEND_MESSAGE = "voicemail_send_message";
    private static final String TAG_VOICEMAIL_SEE_CONTACT_MESSAGE = "voicemail_see_contact_message";
    private static final String TAG_VOICEMAIL_SHARE_MESSAGE = "voicemail_share_message";
    private static final String TAG_VOICEMAIL_DELETE_MESSAGE = "voicemail_delete_message";
    // vvm end

    private static final String TAG_NO_DIALLER_BY_DEFAULT_ISSUE = "no_dialler_by_default_issue";
    /**
     * TAG_NO_CALL_LOG_ISSUE holds "call_log_empty", a value that does not repeat the constant
     * name.
     */
    private static final String TAG_NO_CALL_LOG_ISSUE = "call_log_empty";
    /**
     * Default-opening-screen tags: banner close, banner modify and choice. A separate
     * choice-from-settings value follows a few constants later.
     */
    private static final String TAG_SET_DEFAULT_OPENING_SCREEN_BANNER_CLOSE = "set_default_opening_screen_banner_close";
    private static final String TAG_SET_DEFAULT_OPENING_SCREEN_BANNER_MODIFY = "set_default_opening_screen_banner_modify";
    private static final String TAG_SET_DEFAULT_OPENING_SCREEN_CHOICE = "set_default_opening_screen_choice";
    /**
     * The terminal-config value ends in "_ack", which the constant name omits.
     */
    private static final String TAG_GET_TERMINAL_CONFIG = "get_terminal_config_ack";
    /**
     * These first-use click values spell out "first_use", while the constants abbreviate it as
     * 1ST_USE.
     */
    private static final String TAG_GET_STARTED_1ST_USE_CLICK = "get_started_first_use_click";
    private static final String TAG_CONTINUE_1ST_USE_CLICK = "continue_first_use_click";
    private static final String TAG_VOICEMAIL_888_CALLED = "voicemail_888_called";
    private static final String TAG_SET_DEFAULT_OPENING_SCREEN_CHOICE_FROM_SETTINGS = "set_default_opening_screen_choice_from_settings";
    private static final String TAG_FAVORITES_FIRST_TIME_WITH_DIALLER_ACTIVATED = "favorites_first_time_with_dialler_activated";
    private static final String TAG_FAVORITES_FIRST_TIME_WITH_DIALLER_DEACTIVATED = "favorites_first_time_with_dialler_deactivated\"";
    /**
     * Favorites tutorial and popup tags: tutorial appears, add click in the tutorial, and add and
     * cancel clicks in the popup. The values use the plural "favorites" where the constant names
     * say FAVORITE.
     */
    private static final String TAG_ADD_FAVORITES_NEW_TUTORIAL_APPEARS = "add_favorites_new_tutorial_appears";
    private static final String TAG_USER_CLICK_ADD_FAVORITE_BUTTON_NEW_TUTORIAL = "user_click_add_favorites_button_new_tutorial";
    private static final String TAG_USER_CLICK_ADD_FAVORITE_BUTTON_POPUP = "user_click_add_favorites_button_popup";
    private static final String TAG_USER_CLICK_CANCEL_FAVORITE_BUTTON_POPUP = "user_click_cancel_favorites_button_popup";
    /**
     * Trust-badge and antispam-banner permission tags, in activate/deactivate and continue/refused
     * pairs. References must use the constant names exactly as declared.
     */
    private static final String TAG_TRUSTBADGE_ACTIVATE_CORRESPONDENT_PHONE_NUMBER_PERMISSION = "trustbadge_activate_correspondent_phone_number_permission";
    private static final String TAG_TRUSTBADGE_DEACTIVATE_CORRESPONDENT_PHONE_NUMBER_PERMISSION = "trustbadge_deactivate_correspondent_phone_number_permission";
    private static final String TAG_CLICK_CONTINUE_ANTISPAM_BANNER_CORRESPONDENT_PHONE_NUMBER_PERMISSSION = "click_continue_antispam_banner_correspondent_phone_number_permission";
    private static final String TAG_CLICK_REFUSED_ANTISPAM_BANNER_CORRESPONDENT_PHONE_NUMBER_PERMISSSION = "click_refused_antispam_banner_correspondent_phone_number_permission";
    private static final String TAG_ANTISPAM_BANNER_FIRST_ACTIVATION = "Antispam_banner_activated_first_time";
    private static final String TAG_CLICK_EXTERNAL_CALLS_POPUP_SEE_HOW_BTN = "External_calls_popup_button_see_how";
    private static final String TAG_CLICK_EXTERNAL_CALLS_POPUP_OK_I_UNDERSTAND_BTN = "External_calls_popup_button_OK_I_understand";
    private static final String TAG_CLICK_EXTERNAL_CALLS_POPUP_OK_LATER_BTN = "External_calls_popup_button_OK_later";
    /**
     * Watch tags cover in-call user actions (hold, reject, reminder, report, block, speaker,
     * mute), call directions and contact display. The WATCH_INCOMING_CALL_*_EXTRA keys at the top
     * of the class are extra keys, not these event values.
     */
    private static final String TAG_WATCH_USER_PUTS_CALL_ON_HOLD = "watch_user_puts_call_hold";
    private static final String TAG_WATCH_USER_REJECTS_CALL = "watch_user_rejects_call";
    private static final String TAG_WATCH_USER_CREATES_REMINDER = "watch_user_creates_reminder";
    private static final String TAG_WATCH_USER_SENDS_REPORT = "watch_user_sends_report";
    private static final String TAG_WATCH_USER_BLOCKS_NUMBER = "watch_user_blocks_number";
    private static final String TAG_WATCH_USER_PUTS_SPEAKERS = "watch_user_puts_speaker";
    private static final String TAG_WATCH_USER_PUTS_MUTE = "watch_user_puts_mute";
    private static final String TAG_WATCH_INCOMING_CALL = "watch_incoming_call";
    private static final String TAG_WATCH_OUTGOING_CALL = "watch_outgoing_call";
    private static final String TAG_WATCH_DISPLAY_CONTACTS = "watch_display_contacts";
    private static final String TAG_WATCH_DISPLAY_CONTACT_DETAILS = "watch_display_contact_details";
    private static final String TAG_MAIN_MENU_3DOTS_CLICK = "main_menu_3dots_click";
    // Overlays
    private static final String TAG_OVERLAY_BY_DEFAULT_ACTIVATED = "overlay_mode_by_default_activated";
    private static final String TAG_OVERLAY_BY_DEFAULT_PERMISSION_REFUSED = "overlay_mode_by_default_permission_refused";
    private static final String TAG_OVERLAY_BANNER_WITH_LOCAL_TIME_DISPLAYED = "overlay_banner_with_local_time_displayed";
    /**
     * Overlay banner values name their source with capitalised Approved, Telemarketing and
     * Malicious, unlike the lower-case banner values declared earlier.
     */
    private static final String TAG_OVERLAY_BANNER_WITH_NO_REPORT_DISPLAYED = "overlay_banner_with_no_report_for_that_number_displayed";
    private static final String TAG_OVERLAY_BANNER_WITH_APPROVED_BY_COMMUNITY_DISPLAYED = "overlay_banner_Approved_by_the_community_displayed";
    private static final String TAG_OVERLAY_BANNER_WITH_TELEMARKETING_BY_COMMUNITY_DISPLAYED = "overlay_banner_Telemarketing_by_the_community_displayed";
    private static final String TAG_OVERLAY_BANNER_WITH_MALICIOUS_BY_COMMUNITY_DISPLAYED = "overlay_banner_Malicious_by_the_community_displayed";
    private static final String TAG_OVERLAY_BANNER_WITH_APPROVED_BY_USER_DISPLAYED = "overlay_banner_Approved_by_the_user_displayed";
    private static final String TAG_OVERLAY_BANNER_WITH_TELEMARKETING_BY_USER_DISPLAYED = "overlay_banner_Telemarketing_by_the_user_displayed";
    private static final String TAG_OVERLAY_BANNER_WITH_MALICIOUS_BY_USER_DISPLAYED = "overlay_banner_Malicious_by_the_user_displayed";
    private static final String TAG_OVERLAY_BANNER_WITH_REVERSE_DIRECTORY_DISPLAYED = "overlay_banner_with_reverse_directory_displayed";
    /**
     * The five overlay end-of-call actions: create reminder, add contact, send message, call back
     * and see contact.
     */
    private static final String TAG_OVERLAY_END_OF_CALL_CREATE_REMINDER = "overlay_end_of_call_create_reminder";
    private static final String TAG_OVERLAY_END_OF_CALL_ADD_CONTACT = "overlay_end_of_call_add_contact";
    private static final String TAG_OVERLAY_END_OF_CALL_SEND_MESSAGE = "overlay_end_of_call_send_message";
    private static final String TAG_OVERLAY_END_OF_CALL_CALL_BACK = "overlay_end_of_call_call_back";
    private static final String TAG_OVERLAY_END_OF_CALL_SEE_CONTACT = "overlay_end_of_call_see_contact";
    // Overlays end

    private static final String TAG_OPEN_CONTACT_CARD_FROM_EXTERNAL_PROFILE_ORANGE_EXCHANGE = "open_contact_card_from_external_profile_orange_exchange";
    private static final String TAG_CALL_FROM_EXTERNAL = "call_from_external";
    /**
     * Address-book blocking pair, one incoming and one outgoing value, each with a capital "Call"
     * and ending in "toggle_ON". The Attribute class holds matching toggle-state attribute tags
     * for the same two settings.
     */
    private static final String TAG_INCOMING_CALL_BLOCKED_BECAUSE_NUMBER_NOT_IN_ADDRESS_BOOK_WHILE_SETTINGS_TOGGLE_ON = "incoming_Call_blocked_because_number_not_in_the_address_book_while_settings_toggle_ON";
    private static final String TAG_OUTGOING_CALL_BLOCKED_BECAUSE_NUMBER_NOT_IN_ADDRESS_BOOK_WHILE_SETTINGS_TOGGLE_ON = "outgoing_Call_blocked_because_number_not_in_the_address_book_while_settings_toggle_ON";
    /**
     * This pair splits by whether the contact comes from the address book.
     */
    private static final String TAG_IS_CONTACT_FROM_ADDRESS_BOOK = "is_contact_from_address_book";
    private static final String TAG_IS_NOT_CONTACT_FROM_ADDRESS_BOOK = "is_not_contact_from_address_book";
    /**
     * The accessibility toggle values end in upper-case ON and OFF.
     */
    private static final String TAG_INCOMING_CALLS_ACCESSIBILITY_TOGGLE_TO_ON = "incoming_calls_accessibility_toggle_to_ON";
    private static final String TAG_INCOMING_CALLS_ACCESSIBILITY_TOGGLE_TO_OFF = "incoming_calls_accessibility_toggle_to_OFF";
    /**
     * SEWA and MEA tags are used as they stand. TAG_MEA_RD_FILL_WHO_IS_IT_OK_BUTTON holds
     * "MEA_fill_who_is_it_OK_button", which has the same prefix as the cancel value beside it.
     */
    private static final String TAG_SEWA_LIKE_BANNER_CLOSED = "SEWA_like_banner_close";
    private static final String TAG_SEWA_LIKE_BANNER_SUBSCRIBE = "SEWA_like_banner_subscribe";
    private static final String TAG_MEA_RD_CLICK_ISSUE_WITH_THAT_NUMBER = "MEA_RD_click_issue_with_that_number_button";
    private static final String TAG_MEA_RD_FILL_WHO_IS_IT_OK_BUTTON = "MEA_fill_who_is_it_OK_button";
    private static final String TAG_MEA_FILL_WHO_IS_IT_CANCEL_BUTTON = "MEA_fill_who_is_it_cancel_button";
    /**
     * This value mixes "VVMapp" and "VVMtab" within one string.
     */
    private static final String TAG_CLICK_DOWNLOAD_VVM_APP_FROM_VVM_TAB = "click_download_VVMapp_from_VVMtab";
    /**
     * Do-not-show-anymore pair for the antispam banner, one value for activate and one for
     * deactivate.
     */
    private static final String TAG_DO_NOT_SHOW_ANTISPAM_BANNER_ACTIVATE = "do_not_show_anymore_the_antispam_banner_activate";
    private static final String TAG_DO_NOT_SHOW_ANTISPAM_BANNER_DEACTIVATE = "do_not_show_anymore_the_antispam_banner_deactivate";
    /**
     * End-of-call action tags without the overlay prefix. They are five actions that match the
     * five overlay end-of-call tags one for one.
     */
    private static final String TAG_END_OF_CALL_CREATE_REMINDER = "end_of_call_create_reminder";
    private static final String TAG_END_OF_CALL_ADD_CONTACT = "end_of_call_add_contact";
    private static final String TAG_END_OF_CALL_SEND_MESSAGE = "end_of_call_send_message";
    private static final String TAG_END_OF_CALL_CALL_BACK = "end_of_call_call_back";
    private static final String TAG_END_OF_CALL_SEE_CONTACT = "end_of_call_see_contact";
    /**
     * Transcription tags, grouped by banner, first popup, business popup and consumer popup. Each
     * group has its own values.
     */
    private static final String TAG_TRANSCRIPTION_BANNER_DISCOVER = "transcription_banner_discover";
    private static final String TAG_TRANSCRIPTION_BANNER_CLOSE = "transcription_banner_close";
    private static final String TAG_TRANSCRIPTION_POPUP_CONSUMER = "transcription_popup_consumer";
    private static final String TAG_TRANSCRIPTION_POPUP_BUSINESS = "transcription_popup_business";
    private static final String TAG_TRANSCRIPTION_POPUP_CANCEL = "transcription_popup_cancel";
    private static final String TAG_TRANSCRIPTION_BUSINESS_POPUP_KNOW_MORE = "transcription_business_popup_know_more";
    private static final String TAG_TRANSCRIPTION_BUSINESS_POPUP_CALL = "transcription_business_popup_call";
    private static final String TAG_TRANSCRIPTION_BUSINESS_POPUP_CLOSE = "transcription_business_popup_close";
    private static final String TAG_TRANSCRIPTION_CONSUMER_POPUP_SUBSCRIBE = "transcription_consumer_popup_subscribe";
    private static final String TAG_TRANSCRIPTION_CONSUMER_POPUP_CLOSE = "transcription_consumer_popup_close";
    /**
     * Yes/no pair for the hidden-numbers popup.
     */
    private static final String TAG_POPUP_BLOCK_HIDDEN_NUMBERS_YES_CLICK = "popup_block_hidden_numbers_yes_click";
    private static final String TAG_POPUP_BLOCK_HIDDEN_NUMBERS_NO_CLICK = "popup_block_hidden_numbers_no_click";
    /**
     * Automatic answer-and-end pair. The values repeat the constant names in lower case.
     */
    private static final String TAG_ACTIVATE_ANSWER_END_CALLS_AUTOMATICALLY_TO_PREVENT_VOICEMESSAGES = "activate_answer_end_calls_automatically_to_prevent_voicemessages";
    private static final String TAG_DEACTIVATE_ANSWER_END_CALLS_AUTOMATICALLY_TO_PREVENT_VOICEMESSAGES = "deactivate_answer_end_calls_automatically_to_prevent_voicemessages";
    /**
     * Yes/no pair for the reminder cancellation popup.
     */
    private static final String TAG_CALL_REMINDER_POPUP_CANCELLATION_YES = "call_reminder_popup_cancellation_yes";
    private static final String TAG_CALL_REMINDER_POPUP_CANCELLATION_NO = "call_reminder_popup_cancellation_no";
    /**
     * This value mixes upper-case DND with camel-case defaultApp.
     */
    private static final String TAG_DO_NOT_DISTURB_ASK_DEFAULT_APP = "DND_ask_defaultApp";
    private static final String TAG_VVM_RED_ERROR_MESSAGE_DISPLAYED = "VVM_red_error_message_displayed";
    private static final String TAG_OVERLAY_BANNER_WITH_CALLER_ID_DISPLAYED_FROM_EXCHANGE_OR_OTHER_EXTERNAL_DIRECTORY = "overlay_banner_with_caller_id_displayed_from_exchange_or_other_external_directory";
    /**
     * Block-list country toggle values end in toggle_ON or toggle_OFF. They are distinct from the
     * earlier country values, which do not mention a toggle.
     */
    private static final String TAG_BLOCKLIST_BLOCK_OTHER_COUNTRIES = "country_blocked_by_user_in_blocked_list_toggle_ON";
    private static final String TAG_BLOCKLIST_UNBLOCK_OTHER_COUNTRIES = "country_unblocked_by_user_in_blocked_list_toggle_OFF";
    /**
     * The constant names say AUTO_SELECT_PHONE_ACCOUNT, while the values describe an
     * external-equipment toggle. Both are used as written.
     */
    private static final String TAG_AUTO_SELECT_PHONE_ACCOUNT_ACTIVATION = "External_equipment_like_Bluetooth_5secs_toogle_activation";
    private static final String TAG_AUTO_SELECT_PHONE_ACCOUNT_DEACTIVATION = "External_equipment_like_Bluetooth_5secs_toogle_deactivation";
    /**
     * USSD balance and top-up click tags. The two top-up values differ in only one segment, so
     * each needs its own constant.
     */
    private static final String TAG_USSD_CALL_ACCOUNT_BALANCE = "USSD_call_account_balance_click";
    private static final String TAG_USSD_TOPUP_CALL_ACCOUNT_SOS_CREDIT_250F = "USSD_topup_call_account_sos_credit_250F_click";
    private static final String TAG_USSD_TOPUP_CALL_ACCOUNT_SOS_CREDIT_350F = "USSD_topup_call_account_sos_credit_350F_click";

    // Did you know
    private static final String TAG_SETTINGS_ORANGE_NEWS_CLICKED = "Settings_orange_news_click";
    /**
     * Settings news tags start with "Settings_". The did-you-know values share the prefix
     * "Settings_Phone_news_didyouknow_" and end in _click or _displayed. The displayed constants
     * drop SETTINGS_ from their TAG_ names, but their public fields add it back.
     */
    private static final String TAG_SETTINGS_WHATS_NEW_CLICKED = "Settings_whatsnew_click";
    private static final String TAG_SETTINGS_DID_YOU_KNOW_CLICKED = "Settings_Phone_news_didyouknow_click";
    private static final String TAG_SETTINGS_DID_YOU_KNOW_OVERLAY_CLICKED = "Settings_Phone_news_didyouknow_overlay_click";
    private static final String TAG_DID_YOU_KNOW_OVERLAY_DISPLAYED = "Settings_Phone_news_didyouknow_overlay_displayed";
    private static final String TAG_SETTINGS_DID_YOU_KNOW_FLOATING_CALL_BTN_CLICKED = "Settings_Phone_news_didyouknow_floating_call_btn_click";
    private static final String TAG_DID_YOU_KNOW_FLOATING_CALL_BTN_DISPLAYED = "Settings_Phone_news_didyouknow_floating_call_btn_displayed";
    private static final String TAG_SETTINGS_DID_YOU_KNOW_BLOCK_COUNTRY_CLICKED = "Settings_Phone_news_didyouknow_block_country_click";
    private static final String TAG_DID_YOU_KNOW_BLOCK_COUNTRY_DISPLAYED = "Settings_Phone_news_didyouknow_block_country_displayed";
    private static final String TAG_SETTINGS_DID_YOU_KNOW_EMERGENCY_CLICKED = "Settings_Phone_news_didyouknow_emergency_click";

    /**
     * LAUNCH_APP goes through the one-argument constructor, so its event name is whatever
     * Tag.Event sets by default. The public instances are created once, in declaration order, when
     * the class initialises. The TAG_ values they read are compile-time constants, so they are
     * ready regardless of order.
     */
    public static Tag.Event LAUNCH_APP = new Event(TAG_LAUNCH_APP);
    public static Tag.Event ORANGE_MONEY_CONTACT_CARD_SEND_CLICK = new Event(TAG_ORANGE_MONEY_CONTACT_CARD_SEND_CLICK, "select_content");
    /**
     * The four call events (incoming, outgoing and the two unknown-number counts) pass "call" as
     * their event name. A new call-type event meant to be grouped with them must pass the same
     * literal.
     */
    public static Tag.Event CALL_INCOMING = new Event(TAG_CALL_INCOMING, "call");
    public static Tag.Event CALL_OUTGOING = new Event(TAG_CALL_OUTGOING, "call");
    public static Tag.Event UNKNOWN_INCOMING_CALL_NB = new Event(TAG_UNKNOWN_INCOMING_CALL_NB, "call");
    public static Tag.Event UNKNOWN_OUTGOING_CALL_NB = new Event(TAG_UNKNOWN_OUTGOING_CALL_NB, "call");
    /**
     * From here to the end of the class, every instance passes "select_content" as its event name,
     * written as a literal on each line.
     */
    public static Tag.Event EMERGENCY_NUMBER_DISPLAY_MY_LOCATION = new Event(TAG_EMERGENCY_NUMBER_DISPLAY_MY_LOCATION, "select_content");
    public static Tag.Event EMERGENCY_NUMBER_CALLED_FROM_DIALPAD = new Event(TAG_EMERGENCY_NUMBER_CALLED_FROM_DIALPAD, "select_content");
    public static Tag.Event SEND_MESSAGE_FROM_DIALPAD_BUTTON = new Event(TAG_SEND_MESSAGE_FROM_DIALPAD_BUTTON, "select_content");
    public static Tag.Event SEND_MESSAGE_FROM_DIALPAD_MENU = new Event(TAG_SEND_MESSAGE_FROM_DIALPAD_MENU, "select_content");
    public static Tag.Event EMERGENCY_NUMBER_CALL_SCREEN_DISPLAYED = new Event(TAG_EMERGENCY_NUMBER_CALL_SCREEN_DISPLAYED, "select_content");
    public static Tag.Event BLOCK_NUMBER_USER_CONTACT_CARD = new Event(TAG_BLOCK_NUMBER_USER_CONTACT_CARD, "select_content");
    public static Tag.Event BLOCK_NUMBER_USER_BLOCKED_LIST = new Event(TAG_BLOCK_NUMBER_USER_BLOCKED_LIST, "select_content");
    public static Tag.Event BLOCK_COUNTRY_USER_BLOCKED_LIST = new Event(TAG_BLOCK_COUNTRY_USER_BLOCKED_LIST, "select_content");
    public static Tag.Event BLOCK_COUNTRY_USER_BLOCKED_LIST_CLICK_BLOCK_BUTTTON = new Event(TAG_BLOCK_COUNTRY_USER_BLOCKED_LIST_CLICK_BLOCK_BUTTTON, "select_content");
    public static Tag.Event BLOCK_COUNTRY_USER_CONTACT_CARD = new Event(TAG_BLOCK_COUNTRY_USER_CONTACT_CARD, "select_content");
    public static Tag.Event UNBLOCK_COUNTRY_USER_CONTACT_CARD = new Event(TAG_UNBLOCK_COUNTRY_USER_CONTACT_CARD, "select_content");
    public static Tag.Event BLOCK_NUMBER_USER_AFTER_REPORT = new Event(TAG_BLOCK_NUMBER_USER_AFTER_REPORT, "select_content");
    public static Tag.Event COUNTRY_BLOCKED_AFTER_REPORT_YES = new Event(TAG_COUNTRY_BLOCKED_AFTER_REPORT_YES, "select_content");
    public static Tag.Event COUNTRY_BLOCKED_AFTER_REPORT_NO = new Event(TAG_COUNTRY_BLOCKED_AFTER_REPORT_NO, "select_content");
    /**
     * Here and on the next line, the field name and the TAG_ name use different word order. Each
     * field still wraps the value its TAG_ constant holds.
     */
    public static Tag.Event BLOCK_MALICIOUS_NUMBER_AUTO_AFTER_REPORT = new Event(TAG_BLOCK_NUMBER_AUTO_AFTER_MALICIOUS_REPORT, "select_content");
    public static Tag.Event BLOCK_TELEMARKETING_NUMBER_AUTO_AFTER_REPORT = new Event(TAG_BLOCK_NUMBER_AUTO_AFTER_TELEMARKETING_REPORT, "select_content");
    public static Tag.Event UNBLOCK_NUMBER_USER_CONTACT_CARD = new Event(TAG_UNBLOCK_NUMBER_USER_CONTACT_CARD, "select_content");
    public static Tag.Event UNBLOCK_NUMBER_USER_BLOCKED_LIST = new Event(TAG_UNBLOCK_NUMBER_USER_BLOCKED_LIST, "select_content");
    public static Tag.Event UNBLOCK_COUNTRY_USER_BLOCKED_LIST = new Event(TAG_UNBLOCK_COUNTRY_USER_BLOCKED_LIST, "select_content");
    public static Tag.Event BLOCK_MALICIOUS_NUMBER_AUTO_AFTER_SPAM_FROM_COMMUNITY = new Event(TAG_BLOCK_MALICIOUS_NUMBER_AUTO_AFTER_SPAM_FROM_COMMUNITY, "select_content");
    public static Tag.Event BLOCK_TELEMARKETING_NUMBER_AUTO_AFTER_SPAM_FROM_COMMUNITY = new Event(TAG_BLOCK_TELEMARKETING_NUMBER_AUTO_AFTER_SPAM_FROM_COMMUNITY, "select_content");
    public static Tag.Event CALL_BLOCKED_PRIVATE_NUMBER = new Event(TAG_CALL_BLOCKED_PRIVATE_NUMBER, "select_content");
    public static Tag.Event CALL_BLOCKED_BLOCK_LIST = new Event(TAG_CALL_BLOCKED_BLOCK_LIST, "select_content");
    public static Tag.Event CALL_BLOCKED_COUNTRY_BLOCK_LIST = new Event(TAG_CALL_BLOCKED_COUNTRY_BLOCK_LIST, "select_content");
    public static Tag.Event BANNER_MALICIOUS_SERVER = new Event(TAG_BANNER_MALICIOUS_SERVER, "select_content");
    public static Tag.Event BANNER_TELEMARKETING_SERVER = new Event(TAG_BANNER_TELEMARKETING_SERVER, "select_content");
    public static Tag.Event BANNER_ACCEPTABLE_SERVER = new Event(TAG_BANNER_ACCEPTABLE_SERVER, "select_content");
    public static Tag.Event BANNER_MALICIOUS_USER = new Event(TAG_BANNER_MALICIOUS_USER, "select_content");
    public static Tag.Event BANNER_TELEMARKETING_USER = new Event(TAG_BANNER_TELEMARKETING_USER, "select_content");
    public static Tag.Event BANNER_ACCEPTABLE_USER = new Event(TAG_BANNER_ACCEPTABLE_USER, "select_content");
    public static Tag.Event CALL_FROM_FAVORITE = new Event(TAG_CALL_FROM_FAVORITE, "select_content");
    public static Tag.Event CALL_FROM_HISTORY = new Event(TAG_CALL_FROM_HISTORY, "select_content");
    public static Tag.Event ADD_A_COMMA_CLICK = new Event(TAG_ADD_A_COMMA_CLICK, "select_content");
    public static Tag.Event CALL_FROM_DIALPAD = new Event(TAG_CALL_FROM_DIALPAD, "select_content");
    public static Tag.Event CALL_FROM_SEARCH_BAR = new Event(TAG_CALL_FROM_SEARCH_BAR, "select_content");
    public static Tag.Event CALL_FROM_SUGGESTED_CALL = new Event(TAG_CALL_FROM_SUGGESTED_CALL, "select_content");
    public static Tag.Event CALL_FROM_CONTACT_CARD = new Event(TAG_CALL_FROM_CONTACT_CARD, "select_content");
    public static Tag.Event USSD_CODE_FROM_CONTACT_CARD = new Event(TAG_USSD_CODE_FROM_CONTACT_CARD, "select_content");
    /**
     * DIAL_FROM_EXTERNAL and the later CALL_FROM_EXTERNAL are distinct events with distinct
     * values.
     */
    public static Tag.Event DIAL_FROM_EXTERNAL = new Event(TAG_DIAL_FROM_EXTERNAL, "select_content");
    public static Tag.Event ANONYMOUS_OUTGOING_CALL = new Event(TAG_ANONYMOUS_OUTGOING_CALL, "select_content");
    public static Tag.Event ANONYMOUS_INCOMING_CALL = new Event(TAG_ANONYMOUS_INCOMING_CALL, "select_content");
    public static Tag.Event CALLER_ID_DISPLAYED = new Event(TAG_CALLER_ID_DISPLAYED, "select_content");
    public static Tag.Event CALLER_ID_PREMIUM = new Event(TAG_CALLER_ID_PREMIUM, "select_content");
    public static Tag.Event CALLER_ID_DISPLAYED_FROM_EXT_DIR = new Event(TAG_CALLER_ID_DISPLAYED_FROM_EXT_DIR, "select_content");
    public static Tag.Event NOTIFICATIONS_SETTINGS = new Event(TAG_NOTIFICATIONS_SETTINGS, "select_content");
    public static Tag.Event TERMS_AND_CONDITIONS_BANNER_SHOW_POPUP = new Event(TAG_TERMS_AND_CONDITIONS_BANNER_SHOW_POPUP, "select_content");
    public static Tag.Event RATING_YES = new Event(TAG_RATING_YES, "select_content");
    public static Tag.Event RATING_NO = new Event(TAG_RATING_NO, "select_content");
    public static Tag.Event RATING_DO_NOT_SHOW_AGAIN = new Event(TAG_RATING_DO_NOT_SHOW_AGAIN, "select_content");
    public static Tag.Event SHARE_THE_APP_FROM_HELP_MENU = new Event(TAG_SHARE_THE_APP_FROM_HELP_MENU, "select_content");
    public static Tag.Event SHARE_THE_APP_FROM_POPUP_CLICK_CONTINUE = new Event(TAG_SHARE_THE_APP_FROM_POPUP_CLICK_CONTINUE, "select_content");
    public static Tag.Event SHARE_THE_APP_FROM_POPUP_CLICK_CANCEL = new Event(TAG_SHARE_THE_APP_FROM_POPUP_CLICK_CANCEL, "select_content");
    public static Tag.Event REPORT_A_PROBLEM_OR_SHARE_FEEDBACK = new Event(TAG_REPORT_A_PROBLEM_OR_SHARE_FEEDBACK, "select_content");
    public static Tag.Event EMERGENCY_TUTORIAL_FROM_HELP_MENU = new Event(TAG_EMERGENCY_TUTORIAL_FROM_HELP_MENU, "select_content");
    public static Tag.Event CALL_IN_AIRPLANE_MODE = new Event(TAG_CALL_IN_AIRPLANE_MODE, "select_content");
    public static Tag.Event UPDATE_APP_FROM_MENU = new Event(TAG_UPDATE_APP_FROM_MENU, "select_content");
    public static Tag.Event END_OF_FIRST_USE = new Event(TAG_END_OF_FIRST_USE, "select_content" );
    public static Tag.Event REPLACE_LAUNCH_ICON_TUTORIAL = new Event(TAG_REPLACE_LAUNCH_ICON_TUTORIAL, "select_content");
    public static Tag.Event CLOSE_BANNER_LAUNCH_ICON_TUTO = new Event(TAG_CLOSE_BANNER_LAUNCH_ICON_TUTO, "select_content");
    public static Tag.Event ACTIVATE_ANALYTICS = new Event(TAG_ACTIVATE_ANALYTICS, "select_content");
    public static Tag.Event DEACTIVATE_ANALYTICS = new Event(TAG_DEACTIVATE_ANALYTICS, "select_content");
    public static Tag.Event ACTIVATE_ALL_FEATURES_FOR_OBD = new Event(TAG_ACTIVATE_ALL_FEATURES_FOR_OBD, "select_content");
    public static Tag.Event DEACTIVATE_ALL_FEATURES = new Event(TAG_DEACTIVATE_ALL_FEATURES, "select_content");
    public static Tag.Event REACTIVATE_ALL_FEATURES = new Event(TAG_REACTIVATE_ALL_FEATURES, "select_content");
    public static Tag.Event AUTHORIZE_SOUNDS_SETTINGS_PERMISSION = new Event(TAG_AUTHORIZE_SOUNDS_SETTINGS_PERMISSION, "select_content");
    public static Tag.Event RINGTONES_SELECTED = new Event(TAG_RINGTONES_SELECTED, "select_content");
    public static Tag.Event REMOVE_SUGGESTED = new Event(TAG_REMOVE_SUGGESTED, "select_content");
    public static Tag.Event SAVE_REMINDER = new Event(TAG_SAVE_REMINDER, "select_content");
    public static Tag.Event DELETE_REMINDER = new Event(TAG_DELETE_REMINDER, "select_content");
    public static Tag.Event DELETE_REMINDER_FROM_SETTINGS = new Event(TAG_DELETE_REMINDER_FROM_SETTINGS, "select_content");
    public static Tag.Event MERGE_CONFERENCE = new Event(TAG_MERGE_CONFERENCE, "select_content");
    public static Tag.Event FAVORITE_CREATED_FROM_CONTACT_CARD = new Event(TAG_FAVORITE_CREATED_FROM_CONTACT_CARD, "select_content");
    public static Tag.Event FAVORITE_REMOVED_FROM_CONTACT_CARD = new Event(TAG_FAVORITE_REMOVED_FROM_CONTACT_CARD, "select_content");
    public static Tag.Event FAVORITE_CREATED_FROM_FAVORITE_SCREEN = new Event(TAG_FAVORITE_CREATED_FROM_FAVORITE_SCREEN, "select_content");
    public static Tag.Event REMINDER_FROM_CONTACT_CARD = new Event(TAG_REMINDER_FROM_CONTACT_CARD, "select_content");
    public static Tag.Event VIDEO_REPLACE_LAUNCH_ICON_CLICK = new Event(TAG_VIDEO_REPLACE_LAUNCH_ICON_CLICK, "select_content");
    public static Tag.Event CREATE_SHORTCUT_CLICK = new Event(TAG_CREATE_SHORTCUT_CLICK, "select_content");
    public static Tag.Event DIALPAD_IDENTIFY_NUMBER = new Event(TAG_DIALPAD_IDENTIFY_NUMBER, "select_content");
    public static Tag.Event SEARCH_IDENTIFY_NUMBER = new Event(TAG_SEARCH_IDENTIFY_NUMBER, "select_content");
    public static Tag.Event QUICK_RESPONSE_CALL_REMINDER_ASAP_ACCEPTED_AND_CREATED = new Event(TAG_QUICK_RESPONSE_CALL_REMINDER_ASAP_ACCEPTED_AND_CREATED, "select_content");
    public static Tag.Event QUICK_RESPONSE_ASAP_REMINDER_LATER = new Event(TAG_QUICK_RESPONSE_ASAP_REMINDER_LATER, "select_content");
    public static Tag.Event USSD_CODE = new Event(TAG_USSD_CODE, "select_content");
    /**
     * These two fields keep the mixed-case names of their TAG_ constants.
     */
    public static Tag.Event MMI_from_keyboard = new Event(TAG_MMI_from_keyboard, "select_content");
    public static Tag.Event USSD_from_keyboard = new Event(TAG_USSD_from_keyboard, "select_content");
    public static Tag.Event DOWNLOAD_THEME = new Event(TAG_DOWNLOAD_THEME, "select_content");
    public static Tag.Event DELETE_THEME = new Event(TAG_DELETE_THEME, "select_content");
    public static Tag.Event SELECT_THEME = new Event(TAG_SELECT_THEME, "select_content");
    public static Tag.Event DUAL_SIM_POPUP_CLOSE = new Event(TAG_DUAL_SIM_POPUP_CLOSE, "select_content");
    public static Tag.Event DUAL_SIM_POPUP_DISCOVER = new Event(TAG_DUAL_SIM_POPUP_DISCOVER, "select_content");
    public static Tag.Event DUAL_SIM_POPUP_DISPLAYED = new Event(TAG_DUAL_SIM_POPUP_DISPLAYED, "select_content");
    public static Tag.Event DUAL_SIM_EXPERIENCE_ACTIVATED = new Event(TAG_DUAL_SIM_EXPERIENCE_ACTIVATED, "select_content");
    public static Tag.Event DUAL_SIM_EXPERIENCE_DISABLED = new Event(TAG_DUAL_SIM_EXPERIENCE_DISABLED, "select_content");
    public static Tag.Event SPAM_PROTECTION_SHOW_FAKE_CALL = new Event(TAG_SPAM_PROTECTION_SHOW_FAKE_CALL, "select_content");
    public static Tag.Event SPAM_PROTECTION_ACCEPT_TERMS = new Event(TAG_SPAM_PROTECTION_ACCEPT_TERMS, "select_content");
    public static Tag.Event SPAM_PROTECTION_REACTIVATE_SERVICES = new Event(TAG_SPAM_PROTECTION_REACTIVATE_SERVICES, "select_content");
    public static Tag.Event SPAM_PROTECTION_DEFAULT_APP_CLICK = new Event(TAG_SPAM_PROTECTION_DEFAULT_APP_CLICK, "select_content");
    public static Tag.Event SPAM_PROTECTION_ACTIVATE_CORRESPONDENT_NUMBER_PERMISSION_CLICK = new Event(TAG_SPAM_PROTECTION_ACTIVATE_CORRESPONDENT_NUMBER_PERMISSION_CLICK, "select_content");
    public static Tag.Event SPAM_PROTECTION_ACTIVATE_OVERLAY_CLICK = new Event(TAG_SPAM_PROTECTION_ACTIVATE_OVERLAY_CLICK, "select_content");
    /**
     * The premium, satellite and cost events map one to one to their constants. The colour word
     * exists only inside the value.
     */
    public static Tag.Event PREMIUM_NUMBER_PURPLE = new Event(TAG_PREMIUM_NUMBER_PURPLE, "select_content");
    public static Tag.Event PREMIUM_NUMBER_GREEN = new Event(TAG_PREMIUM_NUMBER_GREEN, "select_content");
    public static Tag.Event PREMIUM_NUMBER_GREY = new Event(TAG_PREMIUM_NUMBER_GREY, "select_content");
    public static Tag.Event PREMIUM_NUMBER_BLUE = new Event(TAG_PREMIUM_NUMBER_BLUE, "select_content");
    public static Tag.Event SATELLITE_NUMBER = new Event(TAG_SATELLITE_NUMBER, "select_content");
    public static Tag.Event PREMIUM_NUMBER_UNKNOWN_EXTRA_COST = new Event(TAG_PREMIUM_NUMBER_UNKNOWN_EXTRA_COST, "select_content");
    public static Tag.Event PREMIUM_NUMBER_UNKNOWN_POSSIBLE_EXTRA_COST = new Event(TAG_PREMIUM_NUMBER_UNKNOWN_POSSIBLE_EXTRA_COST, "select_content");
    public static Tag.Event INTERNATIONAL_CALL = new Event(TAG_INTERNATIONAL_CALL, "select_content");
    public static Tag.Event DISPLAY_LOCAL_TIME_IN_CALL = new Event(TAG_DISPLAY_LOCAL_TIME_IN_CALL, "select_content");
    public static Tag.Event SECOND_CALL_BANNER_DISPLAYED = new Event(TAG_SECOND_CALL_BANNER_DISPLAYED, "select_content");
    public static Tag.Event SECOND_CALL_HANGUP_AND_ANSWER = new Event(TAG_SECOND_CALL_HANGUP_AND_ANSWER, "select_content");
    public static Tag.Event SECOND_CALL_HOLD_AND_ANSWER = new Event(TAG_SECOND_CALL_HOLD_AND_ANSWER, "select_content");
    public static Tag.Event SECOND_CALL_REJECT = new Event(TAG_SECOND_CALL_REJECT, "select_content");
    public static Tag.Event CALLS_SWAP = new Event(TAG_CALLS_SWAP, "select_content");
    public static Tag.Event CONFERENCE_CALL_MANAGE = new Event(TAG_CONFERENCE_CALL_MANAGE, "select_content");
    public static Tag.Event CALL_LOG_BANNER_CLICK_DEFAULT_APP = new Event(TAG_CALL_LOG_BANNER_CLICK_DEFAULT_APP, "select_content");
    public static Tag.Event DEFAULT_DIALER_POPUP_FIRST_USE = new Event(TAG_DEFAULT_DIALER_POPUP_FIRST_USE, "select_content");
    public static Tag.Event FIRST_USE_ACTIVATE_ANTISPAM_CONTINUE = new Event(TAG_FIRST_USE_ACTIVATE_ANTISPAM_CONTINUE, "select_content");
    public static Tag.Event FIRST_USE_ACTIVATE_ANTISPAM_KNOW_MORE = new Event(TAG_FIRST_USE_ACTIVATE_ANTISPAM_KNOW_MORE, "select_content");
    public static Tag.Event FIRST_USE_ANTISPAM_EXPLANATIONS_OK = new Event(TAG_FIRST_USE_ANTISPAM_EXPLANATIONS_OK, "select_content");
    public static Tag.Event FIRST_USE_ANTISPAM_EXPLANATIONS_OK_NOTAGREE = new Event(TAG_FIRST_USE_ANTISPAM_EXPLANATIONS_OK_NOTAGREE, "select_content");
    public static Tag.Event FIRST_USE_PERMISSION_REQUIRED_CONTINUE = new Event(TAG_FIRST_USE_PERMISSION_REQUIRED_CONTINUE, "select_content");
    public static Tag.Event FIRST_USE_PERMISSION_REQUIRED_NOT_AGREE = new Event(TAG_FIRST_USE_PERMISSION_REQUIRED_NOT_AGREE, "select_content");
    public static Tag.Event FIRST_USE_PERMISSION_EXPLANATION_I_AGREE = new Event(TAG_FIRST_USE_PERMISSION_EXPLANATION_I_AGREE, "select_content");
    public static Tag.Event SMS_AND_THIRD_PARTY_APP_FROM_CONTACT_CARD = new Event(TAG_SMS_AND_THIRD_PARTY_APP_FROM_CONTACT_CARD, "select_content");
    public static Tag.Event ORANGE_CUSTOMER_POPUP = new Event(TAG_ORANGE_CUSTOMER_POPUP, "select_content");
    public static Tag.Event NON_ORANGE_CUSTOMER_POPUP = new Event(TAG_NON_ORANGE_CUSTOMER_POPUP, "select_content");
    /**
     * The voicemail events are listed before the DND events here, although their constants are
     * declared in the opposite order. Field order does not matter, because each field reads only
     * compile-time constants.
     */
    public static Tag.Event VOICEMAIL_READ_MESSAGE = new Event(TAG_VOICEMAIL_READ_MESSAGE, "select_content");
    public static Tag.Event VOICEMAIL_CALL_FROM_VVM_TAB = new Event(TAG_VOICEMAIL_CALL_FROM_VVM_TAB, "select_content");
    public static Tag.Event VOICEMAIL_3DOTS_PRESS_MESSAGE = new Event(TAG_VOICEMAIL_3DOTS_PRESS_MESSAGE, "select_content");
    public static Tag.Event VOICEMAIL_SEND_MESSAGE = new Event(TAG_VOICEMAIL_SEND_MESSAGE, "select_content");
    public static Tag.Event VOICEMAIL_SEE_CONTACT_MESSAGE = new Event(TAG_VOICEMAIL_SEE_CONTACT_MESSAGE, "select_content");
    public static Tag.Event VOICEMAIL_SHARE_MESSAGE = new Event(TAG_VOICEMAIL_SHARE_MESSAGE, "select_content");
    public static Tag.Event VOICEMAIL_DELETE_MESSAGE = new Event(TAG_VOICEMAIL_DELETE_MESSAGE, "select_content");
    public static Tag.Event REJECT_CALL_VIA_SPHERE_DND = new Event(TAG_REJECT_CALL_VIA_SPHERE_DND, "select_content");
    public static Tag.Event REJECT_CALL_VIA_GLOBAL_DND = new Event(TAG_REJECT_CALL_VIA_GLOBAL_DND, "select_content");
    public static Tag.Event NO_DIALLER_BY_DEFAULT_ISSUE = new Event(TAG_NO_DIALLER_BY_DEFAULT_ISSUE, "select_content");
    public static Tag.Event NO_CALL_LOG_ISSUE = new Event(TAG_NO_CALL_LOG_ISSUE, "select_content");
    public static Tag.Event SET_DEFAULT_OPENING_SCREEN_BANNER_CLOSE = new Event(TAG_SET_DEFAULT_OPENING_SCREEN_BANNER_CLOSE, "select_content");
    public static Tag.Event SET_DEFAULT_OPENING_SCREEN_BANNER_MODIFY = new Event(TAG_SET_DEFAULT_OPENING_SCREEN_BANNER_MODIFY, "select_content");
    public static Tag.Event SET_DEFAULT_OPENING_SCREEN_CHOICE = new Event(TAG_SET_DEFAULT_OPENING_SCREEN_CHOICE, "select_content");
    public static Tag.Event GET_TERMINAL_CONFIG = new Event(TAG_GET_TERMINAL_CONFIG, "select_content");
    public static Tag.Event GET_STARTED_1ST_USE_CLICK = new Event(TAG_GET_STARTED_1ST_USE_CLICK, "select_content");
    public static Tag.Event CONTINUE_1ST_USE_CLICK = new Event(TAG_CONTINUE_1ST_USE_CLICK, "select_content");
    /**
     * VOICEMAIL_888_CALLED is used as it stands.
     */
    public static Tag.Event VOICEMAIL_888_CALLED = new Event(TAG_VOICEMAIL_888_CALLED, "select_content");
    public static Tag.Event SET_DEFAULT_OPENING_SCREEN_CHOICE_FROM_SETTINGS = new Event(TAG_SET_DEFAULT_OPENING_SCREEN_CHOICE_FROM_SETTINGS, "select_content");
    public static Tag.Event FAVORITES_FIRST_TIME_WITH_DIALLER_ACTIVATED = new Event(TAG_FAVORITES_FIRST_TIME_WITH_DIALLER_ACTIVATED, "select_content");
    public static Tag.Event FAVORITES_FIRST_TIME_WITH_DIALLER_DEACTIVATED = new Event(TAG_FAVORITES_FIRST_TIME_WITH_DIALLER_DEACTIVATED, "select_content");
    public static Tag.Event ADD_FAVORITES_NEW_TUTORIAL_APPEARS = new Event(TAG_ADD_FAVORITES_NEW_TUTORIAL_APPEARS, "select_content");
    public static Tag.Event USER_CLICK_ADD_FAVORITE_BUTTON_NEW_TUTORIAL = new Event(TAG_USER_CLICK_ADD_FAVORITE_BUTTON_NEW_TUTORIAL, "select_content");
    public static Tag.Event USER_CLICK_ADD_FAVORITE_BUTTON_POPUP = new Event(TAG_USER_CLICK_ADD_FAVORITE_BUTTON_POPUP, "select_content");
    public static Tag.Event USER_CLICK_CANCEL_FAVORITE_BUTTON_POPUP = new Event(TAG_USER_CLICK_CANCEL_FAVORITE_BUTTON_POPUP, "select_content");
    public static Tag.Event TRUSTBADGE_ACTIVATE_CORRESPONDENT_PHONE_NUMBER_PERMISSION = new Event(TAG_TRUSTBADGE_ACTIVATE_CORRESPONDENT_PHONE_NUMBER_PERMISSION, "select_content");
    public static Tag.Event TRUSTBADGE_DEACTIVATE_CORRESPONDENT_PHONE_NUMBER_PERMISSION = new Event(TAG_TRUSTBADGE_DEACTIVATE_CORRESPONDENT_PHONE_NUMBER_PERMISSION, "select_content");
    public static Tag.Event CLICK_CONTINUE_ANTISPAM_BANNER_CORRESPONDENT_PHONE_NUMBER_PERMISSSION = new Event(TAG_CLICK_CONTINUE_ANTISPAM_BANNER_CORRESPONDENT_PHONE_NUMBER_PERMISSSION, "select_content");
    public static Tag.Event CLICK_REFUSED_ANTISPAM_BANNER_CORRESPONDENT_PHONE_NUMBER_PERMISSSION = new Event(TAG_CLICK_REFUSED_ANTISPAM_BANNER_CORRESPONDENT_PHONE_NUMBER_PERMISSSION, "select_content");
    public static Tag.Event ANTISPAM_BANNER_FIRST_ACTIVATION = new Event(TAG_ANTISPAM_BANNER_FIRST_ACTIVATION, "select_content");
    public static Tag.Event CLICK_EXTERNAL_CALLS_POPUP_SEE_HOW_BTN = new Event(TAG_CLICK_EXTERNAL_CALLS_POPUP_SEE_HOW_BTN, "select_content");
    public static Tag.Event CLICK_EXTERNAL_CALLS_POPUP_OK_I_UNDERSTAND_BTN = new Event(TAG_CLICK_EXTERNAL_CALLS_POPUP_OK_I_UNDERSTAND_BTN, "select_content");
    public static Tag.Event CLICK_EXTERNAL_CALLS_POPUP_OK_LATER_BTN = new Event(TAG_CLICK_EXTERNAL_CALLS_POPUP_OK_LATER_BTN, "select_content");
    public static Tag.Event WATCH_USER_PUTS_CALL_ON_HOLD = new Event(TAG_WATCH_USER_PUTS_CALL_ON_HOLD, "select_content");
    public static Tag.Event WATCH_USER_REJECTS_CALL = new Event(TAG_WATCH_USER_REJECTS_CALL, "select_content");
    public static Tag.Event WATCH_USER_CREATES_REMINDER = new Event(TAG_WATCH_USER_CREATES_REMINDER, "select_content");
    public static Tag.Event WATCH_USER_SENDS_REPORT = new Event(TAG_WATCH_USER_SENDS_REPORT, "select_content");
    public static Tag.Event WATCH_USER_BLOCKS_NUMBER = new Event(TAG_WATCH_USER_BLOCKS_NUMBER, "select_content");
    public static Tag.Event WATCH_USER_PUTS_SPEAKERS = new Event(TAG_WATCH_USER_PUTS_SPEAKERS, "select_content");
    public static Tag.Event WATCH_USER_PUTS_MUTE = new Event(TAG_WATCH_USER_PUTS_MUTE, "select_content");
    public static Tag.Event WATCH_INCOMING_CALL = new Event(TAG_WATCH_INCOMING_CALL, "select_content");
    public static Tag.Event WATCH_OUTGOING_CALL = new Event(TAG_WATCH_OUTGOING_CALL, "select_content");
    public static Tag.Event WATCH_DISPLAY_CONTACTS = new Event(TAG_WATCH_DISPLAY_CONTACTS, "select_content");
    public static Tag.Event WATCH_DISPLAY_CONTACT_DETAILS = new Event(TAG_WATCH_DISPLAY_CONTACT_DETAILS, "select_content");
    public static Tag.Event MAIN_MENU_3DOTS_CLICK = new Event(TAG_MAIN_MENU_3DOTS_CLICK, "select_content");
    public static Tag.Event OVERLAY_BY_DEFAULT_ACTIVATED = new Event(TAG_OVERLAY_BY_DEFAULT_ACTIVATED, "select_content");
    public static Tag.Event OVERLAY_BY_DEFAULT_PERMISSION_REFUSED = new Event(TAG_OVERLAY_BY_DEFAULT_PERMISSION_REFUSED, "select_content");
    public static Tag.Event OVERLAY_BANNER_WITH_LOCAL_TIME_DISPLAYED = new Event(TAG_OVERLAY_BANNER_WITH_LOCAL_TIME_DISPLAYED, "select_content");
    public static Tag.Event OVERLAY_BANNER_WITH_NO_REPORT_DISPLAYED = new Event(TAG_OVERLAY_BANNER_WITH_NO_REPORT_DISPLAYED, "select_content");
    public static Tag.Event OVERLAY_BANNER_WITH_APPROVED_BY_COMMUNITY_DISPLAYED = new Event(TAG_OVERLAY_BANNER_WITH_APPROVED_BY_COMMUNITY_DISPLAYED, "select_content");
    public static Tag.Event OVERLAY_BANNER_WITH_TELEMARKETING_BY_COMMUNITY_DISPLAYED = new Event(TAG_OVERLAY_BANNER_WITH_TELEMARKETING_BY_COMMUNITY_DISPLAYED, "select_content");
    public static Tag.Event OVERLAY_BANNER_WITH_MALICIOUS_BY_COMMUNITY_DISPLAYED = new Event(TAG_OVERLAY_BANNER_WITH_MALICIOUS_BY_COMMUNITY_DISPLAYED, "select_content");
    public static Tag.Event OVERLAY_BANNER_WITH_APPROVED_BY_USER_DISPLAYED = new Event(TAG_OVERLAY_BANNER_WITH_APPROVED_BY_USER_DISPLAYED, "select_content");
    public static Tag.Event OVERLAY_BANNER_WITH_TELEMARKETING_BY_USER_DISPLAYED = new Event(TAG_OVERLAY_BANNER_WITH_TELEMARKETING_BY_USER_DISPLAYED, "select_content");
    public static Tag.Event OVERLAY_BANNER_WITH_MALICIOUS_BY_USER_DISPLAYED = new Event(TAG_OVERLAY_BANNER_WITH_MALICIOUS_BY_USER_DISPLAYED, "select_content");
    public static Tag.Event OVERLAY_BANNER_WITH_REVERSE_DIRECTORY_DISPLAYED = new Event(TAG_OVERLAY_BANNER_WITH_REVERSE_DIRECTORY_DISPLAYED, "select_content");
    public static Tag.Event OVERLAY_END_OF_CALL_CREATE_REMINDER = new Event(TAG_OVERLAY_END_OF_CALL_CREATE_REMINDER, "select_content");
    public static Tag.Event OVERLAY_END_OF_CALL_ADD_CONTACT = new Event(TAG_OVERLAY_END_OF_CALL_ADD_CONTACT, "select_content");
    public static Tag.Event OVERLAY_END_OF_CALL_SEND_MESSAGE = new Event(TAG_OVERLAY_END_OF_CALL_SEND_MESSAGE, "select_content");
    public static Tag.Event OVERLAY_END_OF_CALL_CALL_BACK = new Event(TAG_OVERLAY_END_OF_CALL_CALL_BACK, "select_content");
    public static Tag.Event OVERLAY_END_OF_CALL_SEE_CONTACT = new Event(TAG_OVERLAY_END_OF_CALL_SEE_CONTACT, "select_content");
    public static Tag.Event OPEN_CONTACT_CARD_FROM_EXTERNAL_PROFILE_ORANGE_EXCHANGE = new Event(TAG_OPEN_CONTACT_CARD_FROM_EXTERNAL_PROFILE_ORANGE_EXCHANGE, "select_content");
    public static Tag.Event CALL_FROM_EXTERNAL = new Event(TAG_CALL_FROM_EXTERNAL, "select_content");
    /**
     * These long-named address-book events pair with the attribute tags for the same settings in
     * the Attribute class.
     */
    public static Tag.Event INCOMING_CALL_BLOCKED_BECAUSE_NUMBER_NOT_IN_ADDRESS_BOOK_WHILE_SETTINGS_TOGGLE_ON = new Event(TAG_INCOMING_CALL_BLOCKED_BECAUSE_NUMBER_NOT_IN_ADDRESS_BOOK_WHILE_SETTINGS_TOGGLE_ON, "select_content");
    public static Tag.Event OUTGOING_CALL_BLOCKED_BECAUSE_NUMBER_NOT_IN_ADDRESS_BOOK_WHILE_SETTINGS_TOGGLE_ON = new Event(TAG_OUTGOING_CALL_BLOCKED_BECAUSE_NUMBER_NOT_IN_ADDRESS_BOOK_WHILE_SETTINGS_TOGGLE_ON, "select_content");
    public static Tag.Event IS_CONTACT_FROM_ADDRESS_BOOK = new Event(TAG_IS_CONTACT_FROM_ADDRESS_BOOK, "select_content");
    public static Tag.Event IS_NOT_CONTACT_FROM_ADDRESS_BOOK = new Event(TAG_IS_NOT_CONTACT_FROM_ADDRESS_BOOK, "select_content");
    public static Tag.Event INCOMING_CALLS_ACCESSIBILITY_TOGGLE_TO_ON = new Event(TAG_INCOMING_CALLS_ACCESSIBILITY_TOGGLE_TO_ON, "select_content");
    public static Tag.Event INCOMING_CALLS_ACCESSIBILITY_TOGGLE_TO_OFF = new Event(TAG_INCOMING_CALLS_ACCESSIBILITY_TOGGLE_TO_OFF, "select_content");
    public static Tag.Event SEWA_LIKE_BANNER_CLOSED = new Event(TAG_SEWA_LIKE_BANNER_CLOSED, "select_content");
    public static Tag.Event SEWA_LIKE_BANNER_SUBSCRIBE = new Event(TAG_SEWA_LIKE_BANNER_SUBSCRIBE, "select_content");
    public static Tag.Event MEA_RD_CLICK_ISSUE_WITH_THAT_NUMBER = new Event(TAG_MEA_RD_CLICK_ISSUE_WITH_THAT_NUMBER, "select_content");
    public static Tag.Event MEA_RD_FILL_WHO_IS_IT_OK_BUTTON = new Event(TAG_MEA_RD_FILL_WHO_IS_IT_OK_BUTTON, "select_content");
    public static Tag.Event MEA_FILL_WHO_IS_IT_CANCEL_BUTTON = new Event(TAG_MEA_FILL_WHO_IS_IT_CANCEL_BUTTON, "select_content");
    public static Tag.Event CLICK_DOWNLOAD_VVM_APP_FROM_VVM_TAB = new Event(TAG_CLICK_DOWNLOAD_VVM_APP_FROM_VVM_TAB, "select_content");
    public static Tag.Event DO_NOT_SHOW_ANTISPAM_BANNER_ACTIVATE = new Event(TAG_DO_NOT_SHOW_ANTISPAM_BANNER_ACTIVATE, "select_content");
    public static Tag.Event DO_NOT_SHOW_ANTISPAM_BANNER_DEACTIVATE = new Event(TAG_DO_NOT_SHOW_ANTISPAM_BANNER_DEACTIVATE, "select_content");
    public static Tag.Event END_OF_CALL_CREATE_REMINDER = new Event(TAG_END_OF_CALL_CREATE_REMINDER, "select_content");
    public static Tag.Event END_OF_CALL_ADD_CONTACT = new Event(TAG_END_OF_CALL_ADD_CONTACT, "select_content");
    public static Tag.Event END_OF_CALL_SEND_MESSAGE = new Event(TAG_END_OF_CALL_SEND_MESSAGE, "select_content");
    public static Tag.Event END_OF_CALL_CALL_BACK = new Event(TAG_END_OF_CALL_CALL_BACK, "select_content");
    public static Tag.Event END_OF_CALL_SEE_CONTACT = new Event(TAG_END_OF_CALL_SEE_CONTACT, "select_content");
    public static Tag.Event TRANSCRIPTION_BANNER_DISCOVER = new Event(TAG_TRANSCRIPTION_BANNER_DISCOVER, "select_content");
    public static Tag.Event TRANSCRIPTION_BANNER_CLOSE = new Event(TAG_TRANSCRIPTION_BANNER_CLOSE, "select_content");
    public static Tag.Event TRANSCRIPTION_POPUP_CONSUMER = new Event(TAG_TRANSCRIPTION_POPUP_CONSUMER, "select_content");
    public static Tag.Event TRANSCRIPTION_POPUP_BUSINESS = new Event(TAG_TRANSCRIPTION_POPUP_BUSINESS, "select_content");
    public static Tag.Event TRANSCRIPTION_POPUP_CANCEL = new Event(TAG_TRANSCRIPTION_POPUP_CANCEL, "select_content");
    public static Tag.Event TRANSCRIPTION_BUSINESS_POPUP_KNOW_MORE = new Event(TAG_TRANSCRIPTION_BUSINESS_POPUP_KNOW_MORE, "select_content");
    public static Tag.Event TRANSCRIPTION_BUSINESS_POPUP_CALL = new Event(TAG_TRANSCRIPTION_BUSINESS_POPUP_CALL, "select_content");
    public static Tag.Event TRANSCRIPTION_BUSINESS_POPUP_CLOSE = new Event(TAG_TRANSCRIPTION_BUSINESS_POPUP_CLOSE, "select_content");
    public static Tag.Event TRANSCRIPTION_CONSUMER_POPUP_SUBSCRIBE = new Event(TAG_TRANSCRIPTION_CONSUMER_POPUP_SUBSCRIBE, "select_content");
    public static Tag.Event TRANSCRIPTION_CONSUMER_POPUP_CLOSE = new Event(TAG_TRANSCRIPTION_CONSUMER_POPUP_CLOSE, "select_content");
    public static Tag.Event POPUP_BLOCK_HIDDEN_NUMBERS_YES_CLICK = new Event(TAG_POPUP_BLOCK_HIDDEN_NUMBERS_YES_CLICK, "select_content");
    public static Tag.Event POPUP_BLOCK_HIDDEN_NUMBERS_NO_CLICK = new Event(TAG_POPUP_BLOCK_HIDDEN_NUMBERS_NO_CLICK, "select_content");
    public static Tag.Event ACTIVATE_ANSWER_END_CALLS_AUTOMATICALLY_TO_PREVENT_VOICEMESSAGES = new Event(TAG_ACTIVATE_ANSWER_END_CALLS_AUTOMATICALLY_TO_PREVENT_VOICEMESSAGES, "select_content");
    public static Tag.Event DEACTIVATE_ANSWER_END_CALLS_AUTOMATICALLY_TO_PREVENT_VOICEMESSAGES = new Event(TAG_DEACTIVATE_ANSWER_END_CALLS_AUTOMATICALLY_TO_PREVENT_VOICEMESSAGES, "select_content");
    public static Tag.Event CALL_REMINDER_POPUP_CANCELLATION_YES = new Event(TAG_CALL_REMINDER_POPUP_CANCELLATION_YES, "select_content");
    public static Tag.Event CALL_REMINDER_POPUP_CANCELLATION_NO = new Event(TAG_CALL_REMINDER_POPUP_CANCELLATION_NO, "select_content");
    public static Tag.Event DO_NOT_DISTURB_ASK_DEFAULT_APP = new Event(TAG_DO_NOT_DISTURB_ASK_DEFAULT_APP, "select_content");
    public static Tag.Event VVM_RED_ERROR_MESSAGE_DISPLAYED = new Event(TAG_VVM_RED_ERROR_MESSAGE_DISPLAYED, "select_content");
    public static Tag.Event OVERLAY_BANNER_WITH_CALLER_ID_DISPLAYED_FROM_EXCHANGE_OR_OTHER_EXTERNAL_DIRECTORY = new Event(TAG_OVERLAY_BANNER_WITH_CALLER_ID_DISPLAYED_FROM_EXCHANGE_OR_OTHER_EXTERNAL_DIRECTORY, "select_content");
    public static Tag.Event BLOCKLIST_BLOCK_OTHER_COUNTRIES = new Event(TAG_BLOCKLIST_BLOCK_OTHER_COUNTRIES, "select_content");
    public static Tag.Event BLOCKLIST_UNBLOCK_OTHER_COUNTRIES = new Event(TAG_BLOCKLIST_UNBLOCK_OTHER_COUNTRIES, "select_content");
    /**
     * The field names say AUTO_SELECT_PHONE_ACCOUNT, while the values describe the
     * external-equipment toggle.
     */
    public static Tag.Event AUTO_SELECT_PHONE_ACCOUNT_ACTIVATION = new Event(TAG_AUTO_SELECT_PHONE_ACCOUNT_ACTIVATION, "select_content");
    public static Tag.Event AUTO_SELECT_PHONE_ACCOUNT_DEACTIVATION = new Event(TAG_AUTO_SELECT_PHONE_ACCOUNT_DEACTIVATION, "select_content");
    public static Tag.Event USSD_CALL_ACCOUNT_BALANCE = new Event(TAG_USSD_CALL_ACCOUNT_BALANCE, "select_content");
    public static Tag.Event USSD_TOPUP_CALL_ACCOUNT_SOS_CREDIT_250F = new Event(TAG_USSD_TOPUP_CALL_ACCOUNT_SOS_CREDIT_250F, "select_content");
    public static Tag.Event USSD_TOPUP_CALL_ACCOUNT_SOS_CREDIT_350F = new Event(TAG_USSD_TOPUP_CALL_ACCOUNT_SOS_CREDIT_350F, "select_content");
    public static Tag.Event SETTINGS_ORANGE_NEWS_CLICKED = new Event(TAG_SETTINGS_ORANGE_NEWS_CLICKED, "select_content");
    public static Tag.Event SETTINGS_WHATS_NEW_CLICKED = new Event(TAG_SETTINGS_WHATS_NEW_CLICKED, "select_content");
    public static Tag.Event SETTINGS_DID_YOU_KNOW_CLICKED = new Event(TAG_SETTINGS_DID_YOU_KNOW_CLICKED, "select_content");
    public static Tag.Event SETTINGS_DID_YOU_KNOW_OVERLAY_CLICKED = new Event(TAG_SETTINGS_DID_YOU_KNOW_OVERLAY_CLICKED, "select_content");
    /**
     * SETTINGS_DID_YOU_KNOW_OVERLAY_DISPLAYED is built from TAG_DID_YOU_KNOW_OVERLAY_DISPLAYED.
     * The floating-call-button and block-country displayed events below add the same SETTINGS_
     * prefix.
     */
    public static Tag.Event SETTINGS_DID_YOU_KNOW_OVERLAY_DISPLAYED = new Event(TAG_DID_YOU_KNOW_OVERLAY_DISPLAYED, "select_content");
    public static Tag.Event SETTINGS_DID_YOU_KNOW_FLOATING_CALL_BTN_CLICKED = new Event(TAG_SETTINGS_DID_YOU_KNOW_FLOATING_CALL_BTN_CLICKED, "select_content");
    public static Tag.Event SETTINGS_DID_YOU_KNOW_FLOATING_CALL_BTN_DISPLAYED = new Event(TAG_DID_YOU_KNOW_FLOATING_CALL_BTN_DISPLAYED, "select_content");
    public static Tag.Event SETTINGS_DID_YOU_KNOW_BLOCK_COUNTRY_CLICKED = new Event(TAG_SETTINGS_DID_YOU_KNOW_BLOCK_COUNTRY_CLICKED, "select_content");
    public static Tag.Event SETTINGS_DID_YOU_KNOW_BLOCK_COUNTRY_DISPLAYED = new Event(TAG_DID_YOU_KNOW_BLOCK_COUNTRY_DISPLAYED, "select_content");
    /**
     * Last event. The emergency did-you-know entry has a click value but no displayed value.
     */
    public static Tag.Event SETTINGS_DID_YOU_KNOW_EMERGENCY_CLICKED = new Event(TAG_SETTINGS_DID_YOU_KNOW_EMERGENCY_CLICKED, "select_content");


    /**
     * Public constructor that takes only the tag value. The event name is left to whatever the
     * one-argument Tag.Event constructor sets. LAUNCH_APP is the only event in this class built
     * this way.
     */
    public Event(String value) {
        super(value);
    }

    /**
     * Private constructor that pairs a tag value with an event name. Every event except LAUNCH_APP
     * is built through this one, so an event name is only set here or inside Tag.Event.
     */
    private Event(String value, String eventName) {
        super(value, eventName);
    }

}

/**
 * TAG page_view available in ANALYTICS cuts
 */
public static class Activity extends Tag.Activity {

    /**
     * Page-view values for the Activity catalog. Unlike events, they carry no event name: the
     * private constructor passes only the value to Tag.Activity.
     */
    private static final String TAG_MAIN = "Main";
    private static final String TAG_SVA = "Sva";
    /**
     * Tab page values end in "_tab_displayed". TAG_HISTORY holds "Call_Log_tab_displayed", so the
     * constant says HISTORY where the value says Call_Log.
     */
    private static final String TAG_VVM = "VVM_tab_displayed";
    private static final String TAG_VVM_DOWNLOAD_ORANGE_APP = "VVM_download_orange_app_tab_displayed";
    private static final String TAG_FAVORITE = "Favorites_tab_displayed";
    private static final String TAG_HISTORY = "Call_Log_tab_displayed";
    private static final String TAG_CONTACTS = "Contacts_tab_displayed";
    /**
     * "Dialpad_displayed" has no _tab segment, unlike the tab values above it.
     */
    private static final String TAG_DIALPAD = "Dialpad_displayed";
    private static final String TAG_RATING = "Rating";
    private static final String TAG_CALL_SCREEN = "Call_screen";
    private static final String TAG_EMERGENCY_LIST = "Emergency_list";
    private static final String TAG_SETTINGS = "Settings";
    private static final String TAG_SEARCH = "Search_bar";
    private static final String TAG_ABOUT = "About";
    private static final String TAG_FAQ = "Faq";
    private static final String TAG_HELP_AND_FEEDBACK = "Help_and_feedback";
    private static final String TAG_CONTACT_US = "Contact_us";
    private static final String TAG_LEGAL_NOTICES = "Legal_notices";
    private static final String TAG_TERMS_CONDITIONS = "Terms_and_conditions";
    private static final String TAG_SLIDE_SHOW = "Slide_show";

    /**
     * Settings page values. Some are built from TAG_SETTINGS by concatenation and some are written
     * out in full, so changing TAG_SETTINGS renames only the concatenated ones.
     */
    private static final String TAG_SETTINGS_CALL_BLOCKING = "Settings_call_blocking";
    private static final String TAG_SETTINGS_VOICEMAIL = "Settings_voicemail";
    /**
     * Compile-time concatenation: "Settings" + "_display_options" gives
     * "Settings_display_options".
     */
    private static final String TAG_SETTINGS_DISPLAY_OPTIONS = TAG_SETTINGS + "_display_options";
    /**
     * Builds on the previous constant: "Settings_display_options" + "_contact_filter" gives
     * "Settings_display_options_contact_filter", so both values depend on TAG_SETTINGS.
     */
    private static final String TAG_SETTINGS_DISPLAY_OPTIONS_CONTACT = TAG_SETTINGS_DISPLAY_OPTIONS + "_contact_filter";
    /**
     * Written in full even though it starts with "Settings_". Like the other literal settings
     * values, it is unaffected by a change to TAG_SETTINGS.
     */
    private static final String TAG_SETTINGS_CALL_REMINDER_LIST = "Settings_call_reminder_list";
    private static final String TAG_SETTINGS_QUICK_RESPONSE = "Settings_quick_response";
    private static final String TAG_SETTINGS_CONTROL_CALL = "Settings_control_call";
    /**
     * Concatenated to give "Settings_more". The block list, spam list and ringtone list values
     * below follow the same pattern.
     */
    private static final String TAG_SETTINGS_MORE = TAG_SETTINGS + "_more";
    private static final String TAG_SETTINGS_BLOCK_LIST = TAG_SETTINGS + "_block_list";
    private static final String TAG_SETTINGS_SPAM_LIST = TAG_SETTINGS + "_spam_list";
    private static final String TAG_SETTINGS_RINGTONE_LIST = TAG_SETTINGS + "_ringtone_list";
    private static final String TAG_SETTINGS_DUAL_SIM = "Settings_dual_sim";
    private static final String TAG_SETTINGS_DO_NOT_DISTURB = TAG_SETTINGS + "_do_not_disturb";
    /**
     * Gives "Settings_do_not_disturb_sms_list". It is built from TAG_SETTINGS, not from
     * TAG_SETTINGS_DO_NOT_DISTURB, so renaming the latter leaves this value alone.
     */
    private static final String TAG_SETTINGS_DO_NOT_DISTURB_SMS_LIST = TAG_SETTINGS + "_do_not_disturb_sms_list";
    /**
     * The theme choice value "Choose_theme" does not start with "Settings", despite the settings
     * constants around it.
     */
    private static final String TAG_THEMES_CHOICE = "Choose_theme";


    /**
     * Pages for trust badge, onboarding, first use, spam protection and news. The news values
     * start with "Settings_" but are written in full. TAG_WHATS_NEW and TAG_DID_YOU_KNOW end in
     * "_page_displayed".
     */
    private static final String TAG_TRUST_BADGE = "Trust_badge";
    private static final String TAG_FIRST_USE_ACTIVATE_ANTISPAM = "First_use_activate_antispam";
    private static final String TAG_FIRST_USE_ANTISPAM_EXPLANATIONS = "First_use_antispam_explanations";
    private static final String TAG_FIRST_USE_PERMISSION_EXPLANATIONS = "First_use_permission_explanations";
    private static final String TAG_FIRST_USE_PERMISSION_REQUIRED = "First_use_permission_required";
    private static final String TAG_PREMIUM_NUMBER = "Premium_number";
    private static final String TAG_CONTACT_CARD = "Contact_card_selected";
    private static final String TAG_CREATE_CALL_REMINDER = "Create_call_reminder";
    private static final String TAG_LAUNCH_ICON_TUTORIAL = "Launch_icon_tutorial";
    private static final String TAG_ONBOARDING = "Onboarding";
    private static final String TAG_DUAL_SIM_ONBOARDING = "Dual_sim_onboarding";
    private static final String TAG_SPAM_PROTECTION = "Spam_protection";
    private static final String TAG_SPAM_FAKE_CALL = "Spam_fake_call";
    private static final String TAG_EXTERNAL_CALLS_POPUP = "External_calls_popup";
    private static final String TAG_OVERLAY_EXPLANATION = "Overlay_explanation";
    private static final String TAG_ORANGE_NEWS = "Settings_Phone_news";
    private static final String TAG_WHATS_NEW = "Settings_whatsnew_latestversionfeatures_page_displayed";
    private static final String TAG_DID_YOU_KNOW = "Settings_didyouknow_page_displayed";


    /**
     * MAIN stands before the existing group comment. Each public Activity instance wraps exactly
     * one TAG_ value and is built once at class initialisation.
     */
    public static Tag.Activity MAIN = new Activity(TAG_MAIN);
    // Generic activity for all called screen page from main
    public static Tag.Activity FAVORITES = new Activity(TAG_FAVORITE);
    public static Tag.Activity HISTORY = new Activity(TAG_HISTORY);
    public static Tag.Activity CONTACTS = new Activity(TAG_CONTACTS);
    public static Tag.Activity VVM = new Activity(TAG_VVM);
    public static Tag.Activity VVM_DOWNLOAD_ORANGE_APP = new Activity(TAG_VVM_DOWNLOAD_ORANGE_APP);
    public static Tag.Activity SEARCH = new Activity(TAG_SEARCH);
    public static Tag.Activity ABOUT = new Activity(TAG_ABOUT);
    public static Tag.Activity FAQ = new Activity(TAG_FAQ);
    public static Tag.Activity HELP_AND_FEEDBACK = new Activity(TAG_HELP_AND_FEEDBACK);
    public static Tag.Activity CONTACT_US = new Activity(TAG_CONTACT_US);
    public static Tag.Activity LEGAL_NOTICES = new Activity(TAG_LEGAL_NOTICES);
    public static Tag.Activity TERMS_CONDITIONS = new Activity(TAG_TERMS_CONDITIONS);
    public static Tag.Activity SLIDE_SHOW = new Activity(TAG_SLIDE_SHOW);

    /**
     * CALL_SCREEN likewise stands before its group comment. DIALPAD, EMERGENCY_LIST, CONTACT_CARD
     * and PREMIUM_NUMBER follow it.
     */
    public static Tag.Activity CALL_SCREEN = new Activity(TAG_CALL_SCREEN);
    // Generic activity for all activity shown during call and SVA
    public static Tag.Activity DIALPAD = new Activity(TAG_DIALPAD);
    public static Tag.Activity EMERGENCY_LIST = new Activity(TAG_EMERGENCY_LIST);
    public static Tag.Activity CONTACT_CARD = new Activity(TAG_CONTACT_CARD);
    public static Tag.Activity PREMIUM_NUMBER = new Activity(TAG_PREMIUM_NUMBER);

    /**
     * SVA and RATING stand alone, between the call group and the settings group.
     */
    public static Tag.Activity SVA = new Activity(TAG_SVA);
    public static Tag.Activity RATING = new Activity(TAG_RATING);

    public static Tag.Activity SETTINGS = new Activity(TAG_SETTINGS);
    // Generic activity for all setting screen, user arrive at settings from main

    public static Tag.Activity SETTINGS_CALL_BLOCKING = new Activity(TAG_SETTINGS_CALL_BLOCKING);
    public static Tag.Activity SETTINGS_VOICEMAIL = new Activity(TAG_SETTINGS_VOICEMAIL);
    /**
     * These two instances take the concatenated values derived from TAG_SETTINGS.
     */
    public static Tag.Activity SETTINGS_DISPLAY_OPTIONS = new Activity(TAG_SETTINGS_DISPLAY_OPTIONS);
    public static Tag.Activity SETTINGS_DISPLAY_OPTIONS_CONTACT = new Activity(TAG_SETTINGS_DISPLAY_OPTIONS_CONTACT);
    public static Tag.Activity SETTINGS_CALL_REMINDER_LIST = new Activity(TAG_SETTINGS_CALL_REMINDER_LIST);
    public static Tag.Activity SETTINGS_QUICK_RESPONSE = new Activity(TAG_SETTINGS_QUICK_RESPONSE);
    public static Tag.Activity SETTINGS_CONTROL_CALL = new Activity(TAG_SETTINGS_CONTROL_CALL);
    public static Tag.Activity SETTINGS_BLOCK_LIST = new Activity(TAG_SETTINGS_BLOCK_LIST);
    public static Tag.Activity SETTINGS_SPAM_LIST = new Activity(TAG_SETTINGS_SPAM_LIST);
    public static Tag.Activity SETTINGS_MORE = new Activity(TAG_SETTINGS_MORE);
    public static Tag.Activity SETTINGS_RINGTONE_LIST = new Activity(TAG_SETTINGS_RINGTONE_LIST);
    /**
     * SETTINGS_DUAL_SIM uses a literal value, while the do-not-disturb instances after it use
     * concatenated ones.
     */
    public static Tag.Activity SETTINGS_DUAL_SIM = new Activity(TAG_SETTINGS_DUAL_SIM);
    public static Tag.Activity SETTINGS_DO_NOT_DISTURB = new Activity(TAG_SETTINGS_DO_NOT_DISTURB);
    public static Tag.Activity SETTINGS_DO_NOT_DISTURB_SMS_LIST = new Activity(TAG_SETTINGS_DO_NOT_DISTURB_SMS_LIST);

    /**
     * Pages outside the settings group. THEMES_CHOICE is declared here, although its value
     * constant sits among the settings constants.
     */
    public static Tag.Activity TRUST_BADGE = new Activity(TAG_TRUST_BADGE);
    public static Tag.Activity LAUNCH_ICON_TUTORIAL = new Activity(TAG_LAUNCH_ICON_TUTORIAL);
    public static Tag.Activity CREATE_CALL_REMINDER = new Activity(TAG_CREATE_CALL_REMINDER);
    public static Tag.Activity ONBOARDING = new Activity(TAG_ONBOARDING);
    public static Tag.Activity DUAL_SIM_ONBOARDING = new Activity(TAG_DUAL_SIM_ONBOARDING);
    public static Tag.Activity THEMES_CHOICE = new Activity(TAG_THEMES_CHOICE);

    public static Tag.Activity SPAM_PROTECTION = new Activity(TAG_SPAM_PROTECTION);
    public static Tag.Activity SPAM_FAKE_CALL = new Activity(TAG_SPAM_FAKE_CALL);
    public static Tag.Activity EXTERNAL_CALLS_POPUP = new Activity(TAG_EXTERNAL_CALLS_POPUP);
    public static Tag.Activity OVERLAY_EXPLANATION = new Activity(TAG_OVERLAY_EXPLANATION);
    public static Tag.Activity FIRST_USE_ACTIVATE_ANTISPAM = new Activity(TAG_FIRST_USE_ACTIVATE_ANTISPAM);
    public static Tag.Activity FIRST_USE_ANTISPAM_EXPLANATIONS = new Activity(TAG_FIRST_USE_ANTISPAM_EXPLANATIONS);
    public static Tag.Activity FIRST_USE_PERMISSION_REQUIRED = new Activity(TAG_FIRST_USE_PERMISSION_REQUIRED);
    public static Tag.Activity FIRST_USE_PERMISSION_EXPLANATIONS = new Activity(TAG_FIRST_USE_PERMISSION_EXPLANATIONS);
    /**
     * The last three pages read the news values. Only the first is a bare "Settings_Phone_news"
     * without a "_page_displayed" suffix.
     */
    public static Tag.Activity ORANGE_NEWS = new Activity(TAG_ORANGE_NEWS);
    public static Tag.Activity WHATS_NEW = new Activity(TAG_WHATS_NEW);
    public static Tag.Activity DID_YOU_KNOW = new Activity(TAG_DID_YOU_KNOW);

    /**
     * Private, so no code outside CoreTag can add page views; the list above is the complete set
     * this class provides.
     */
    private Activity(String value) {
        super(value);
    }

}

/**
 * TAG attribute available in ANALYTICS cuts
 */
public static class Attribute extends Tag.Attribute {
    /**
     * Attribute values all end in "_state". TAG_OVERLAY_OP_STATE is the only one without the
     * "toggle_settings" segment.
     */
    private static final String TAG_OVERLAY_OP_STATE = "overlay_op_state";
    /**
     * This address-book pair shares its long prefix with the two same-named event tags in Event.
     * Here the values end in "_toggle_settings_state" instead of "_while_settings_toggle_ON", so
     * event and attribute remain separate strings.
     */
    private static final String TAG_INCOMING_CALL_BLOCKED_BECAUSE_NUMBER_NOT_IN_ADDRESS_BOOK_TOGGLE_SETTINGS_STATE = "incoming_Call_blocked_because_number_not_in_the_address_book_toggle_settings_state";
    private static final String TAG_OUTGOING_CALL_BLOCKED_BECAUSE_NUMBER_NOT_IN_ADDRESS_BOOK_TOGGLE_SETTINGS_STATE = "outgoing_Call_blocked_because_number_not_in_the_address_book_toggle_settings_state";
    /**
     * Three more toggle-state attributes: floating call button, contact groups display and
     * suggested calls.
     */
    private static final String TAG_FLOATING_CALL_BUTTON_STATE = "floating_call_button_toggle_settings_state";
    private static final String TAG_DISPLAY_GROUPS_OF_CONTACTS_STATE = "display_contact_groups_toggle_settings_state";
    private static final String TAG_DISPLAY_SUGGESTED_CALL_STATE = "suggested_calls_toggle_settings_state";


    /**
     * Six attributes in total, each created once through the private constructor with only a
     * value.
     */
    public static Tag.Attribute OVERLAY_OP_STATE = new Attribute(TAG_OVERLAY_OP_STATE);
    public static Tag.Attribute INCOMING_CALL_BLOCKED_BECAUSE_NUMBER_NOT_IN_ADDRESS_BOOK_TOGGLE_SETTINGS_STATE = new Attribute(TAG_INCOMING_CALL_BLOCKED_BECAUSE_NUMBER_NOT_IN_ADDRESS_BOOK_TOGGLE_SETTINGS_STATE);
    public static Tag.Attribute OUTGOING_CALL_BLOCKED_BECAUSE_NUMBER_NOT_IN_ADDRESS_BOOK_TOGGLE_SETTINGS_STATE = new Attribute(TAG_OUTGOING_CALL_BLOCKED_BECAUSE_NUMBER_NOT_IN_ADDRESS_BOOK_TOGGLE_SETTINGS_STATE);

    public static Tag.Attribute FLOATING_CALL_BUTTON_STATE = new Attribute(TAG_FLOATING_CALL_BUTTON_STATE);
    public static Tag.Attribute DISPLAY_GROUPS_OF_CONTACTS_STATE = new Attribute(TAG_DISPLAY_GROUPS_OF_CONTACTS_STATE);
    public static Tag.Attribute DISPLAY_SUGGESTED_CALL_STATE = new Attribute(TAG_DISPLAY_SUGGESTED_CALL_STATE);

    /**
     * Private constructor, as in Activity, so code outside CoreTag cannot add to the set of
     * attributes.
     */
    private Attribute(String value) {
        super(value);
    }
}
}
