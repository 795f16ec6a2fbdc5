package com.orange.phone.analytics;

/**
 * TAG page_view available in ANALYTICS cuts
 */
public class CoreTag$Activity extends Tag$Activity {

    private static final String TAG_MAIN = "Main";
    private static final String TAG_SVA = "Sva";
    private static final String TAG_VVM = "VVM_tab_displayed";
    private static final String TAG_VVM_DOWNLOAD_ORANGE_APP = "VVM_download_orange_app_tab_displayed";
    private static final String TAG_FAVORITE = "Favorites_tab_displayed";
    private static final String TAG_HISTORY = "Call_Log_tab_displayed";
    private static final String TAG_CONTACTS = "Contacts_tab_displayed";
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

    private static final String TAG_SETTINGS_CALL_BLOCKING = "Settings_call_blocking";
    private static final String TAG_SETTINGS_VOICEMAIL = "Settings_voicemail";
    /**
     * Derived names build on TAG_SETTINGS, so renaming it also renames them, e.g. "Settings" +
     * "_display_options" gives "Settings_display_options".
     */
    private static final String TAG_SETTINGS_DISPLAY_OPTIONS = TAG_SETTINGS + "_display_options";
    /**
     * Chained from the display options name, giving "Settings_display_options_contact_filter".
     */
    private static final String TAG_SETTINGS_DISPLAY_OPTIONS_CONTACT = TAG_SETTINGS_DISPLAY_OPTIONS + "_contact_filter";
    private static final String TAG_SETTINGS_CALL_REMINDER_LIST = "Settings_call_reminder_list";
    private static final String TAG_SETTINGS_QUICK_RESPONSE = "Settings_quick_response";
    private static final String TAG_SETTINGS_CONTROL_CALL = "Settings_control_call";
    private static final String TAG_SETTINGS_MORE = TAG_SETTINGS + "_more";
    private static final String TAG_SETTINGS_BLOCK_LIST = TAG_SETTINGS + "_block_list";
    private static final String TAG_SETTINGS_SPAM_LIST = TAG_SETTINGS + "_spam_list";
    private static final String TAG_SETTINGS_RINGTONE_LIST = TAG_SETTINGS + "_ringtone_list";
    /**
     * Some settings names are literals that happen to start with "Settings" and do not follow a
     * rename of TAG_SETTINGS.
     */
    private static final String TAG_SETTINGS_DUAL_SIM = "Settings_dual_sim";
    private static final String TAG_SETTINGS_DO_NOT_DISTURB = TAG_SETTINGS + "_do_not_disturb";
    private static final String TAG_SETTINGS_DO_NOT_DISTURB_SMS_LIST = TAG_SETTINGS + "_do_not_disturb_sms_list";
    private static final String TAG_THEMES_CHOICE = "Choose_theme";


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
    /**
     * The constant name and its string differ; the backend sees "Settings_Phone_news", not the
     * constant name.
     */
    private static final String TAG_ORANGE_NEWS = "Settings_Phone_news";
    /**
     * Unlike the other screen names, the string itself ends in "_page_displayed", so do not append
     * a suffix elsewhere.
     */
    private static final String TAG_WHATS_NEW = "Settings_whatsnew_latestversionfeatures_page_displayed";
    private static final String TAG_DID_YOU_KNOW = "Settings_didyouknow_page_displayed";


    /**
     * These fields are public and not final, so any code can reassign them; callers should treat
     * them as fixed instances.
     */
    public static Tag$Activity MAIN = new CoreTag$Activity(TAG_MAIN);
    // Generic activity for all called screen page from main
    public static Tag$Activity FAVORITES = new CoreTag$Activity(TAG_FAVORITE);
    public static Tag$Activity HISTORY = new CoreTag$Activity(TAG_HISTORY);
    public static Tag$Activity CONTACTS = new CoreTag$Activity(TAG_CONTACTS);
    public static Tag$Activity VVM = new CoreTag$Activity(TAG_VVM);
    public static Tag$Activity VVM_DOWNLOAD_ORANGE_APP = new CoreTag$Activity(TAG_VVM_DOWNLOAD_ORANGE_APP);
    public static Tag$Activity SEARCH = new CoreTag$Activity(TAG_SEARCH);
    public static Tag$Activity ABOUT = new CoreTag$Activity(TAG_ABOUT);
    public static Tag$Activity FAQ = new CoreTag$Activity(TAG_FAQ);
    public static Tag$Activity HELP_AND_FEEDBACK = new CoreTag$Activity(TAG_HELP_AND_FEEDBACK);
    public static Tag$Activity CONTACT_US = new CoreTag$Activity(TAG_CONTACT_US);
    public static Tag$Activity LEGAL_NOTICES = new CoreTag$Activity(TAG_LEGAL_NOTICES);
    public static Tag$Activity TERMS_CONDITIONS = new CoreTag$Activity(TAG_TERMS_CONDITIONS);
    public static Tag$Activity SLIDE_SHOW = new CoreTag$Activity(TAG_SLIDE_SHOW);

    /**
     * Screens shown during a call are grouped below this entry.
     */
    public static Tag$Activity CALL_SCREEN = new CoreTag$Activity(TAG_CALL_SCREEN);
    // Generic activity for all activity shown during call and SVA
    public static Tag$Activity DIALPAD = new CoreTag$Activity(TAG_DIALPAD);
    public static Tag$Activity EMERGENCY_LIST = new CoreTag$Activity(TAG_EMERGENCY_LIST);
    public static Tag$Activity CONTACT_CARD = new CoreTag$Activity(TAG_CONTACT_CARD);
    public static Tag$Activity PREMIUM_NUMBER = new CoreTag$Activity(TAG_PREMIUM_NUMBER);

    /**
     * SVA and RATING sit outside the groups above and are not tied to the main or call screen
     * flows.
     */
    public static Tag$Activity SVA = new CoreTag$Activity(TAG_SVA);
    public static Tag$Activity RATING = new CoreTag$Activity(TAG_RATING);

    /**
     * Entries from here to SETTINGS_DO_NOT_DISTURB_SMS_LIST are settings subscreens reached from
     * the main screen.
     */
    public static Tag$Activity SETTINGS = new CoreTag$Activity(TAG_SETTINGS);
    // Generic activity for all setting screen, user arrive at settings from main

    public static Tag$Activity SETTINGS_CALL_BLOCKING = new CoreTag$Activity(TAG_SETTINGS_CALL_BLOCKING);
    public static Tag$Activity SETTINGS_VOICEMAIL = new CoreTag$Activity(TAG_SETTINGS_VOICEMAIL);
    public static Tag$Activity SETTINGS_DISPLAY_OPTIONS = new CoreTag$Activity(TAG_SETTINGS_DISPLAY_OPTIONS);
    public static Tag$Activity SETTINGS_DISPLAY_OPTIONS_CONTACT = new CoreTag$Activity(TAG_SETTINGS_DISPLAY_OPTIONS_CONTACT);
    public static Tag$Activity SETTINGS_CALL_REMINDER_LIST = new CoreTag$Activity(TAG_SETTINGS_CALL_REMINDER_LIST);
    public static Tag$Activity SETTINGS_QUICK_RESPONSE = new CoreTag$Activity(TAG_SETTINGS_QUICK_RESPONSE);
    public static Tag$Activity SETTINGS_CONTROL_CALL = new CoreTag$Activity(TAG_SETTINGS_CONTROL_CALL);
    public static Tag$Activity SETTINGS_BLOCK_LIST = new CoreTag$Activity(TAG_SETTINGS_BLOCK_LIST);
    public static Tag$Activity SETTINGS_SPAM_LIST = new CoreTag$Activity(TAG_SETTINGS_SPAM_LIST);
    public static Tag$Activity SETTINGS_MORE = new CoreTag$Activity(TAG_SETTINGS_MORE);
    public static Tag$Activity SETTINGS_RINGTONE_LIST = new CoreTag$Activity(TAG_SETTINGS_RINGTONE_LIST);
    public static Tag$Activity SETTINGS_DUAL_SIM = new CoreTag$Activity(TAG_SETTINGS_DUAL_SIM);
    public static Tag$Activity SETTINGS_DO_NOT_DISTURB = new CoreTag$Activity(TAG_SETTINGS_DO_NOT_DISTURB);
    public static Tag$Activity SETTINGS_DO_NOT_DISTURB_SMS_LIST = new CoreTag$Activity(TAG_SETTINGS_DO_NOT_DISTURB_SMS_LIST);

    /**
     * Onboarding, tutorial and first-use screens follow, with no shared name prefix.
     */
    public static Tag$Activity TRUST_BADGE = new CoreTag$Activity(TAG_TRUST_BADGE);
    public static Tag$Activity LAUNCH_ICON_TUTORIAL = new CoreTag$Activity(TAG_LAUNCH_ICON_TUTORIAL);
    public static Tag$Activity CREATE_CALL_REMINDER = new CoreTag$Activity(TAG_CREATE_CALL_REMINDER);
    public static Tag$Activity ONBOARDING = new CoreTag$Activity(TAG_ONBOARDING);
    public static Tag$Activity DUAL_SIM_ONBOARDING = new CoreTag$Activity(TAG_DUAL_SIM_ONBOARDING);
    public static Tag$Activity THEMES_CHOICE = new CoreTag$Activity(TAG_THEMES_CHOICE);

    public static Tag$Activity SPAM_PROTECTION = new CoreTag$Activity(TAG_SPAM_PROTECTION);
    public static Tag$Activity SPAM_FAKE_CALL = new CoreTag$Activity(TAG_SPAM_FAKE_CALL);
    public static Tag$Activity EXTERNAL_CALLS_POPUP = new CoreTag$Activity(TAG_EXTERNAL_CALLS_POPUP);
    public static Tag$Activity OVERLAY_EXPLANATION = new CoreTag$Activity(TAG_OVERLAY_EXPLANATION);
    public static Tag$Activity FIRST_USE_ACTIVATE_ANTISPAM = new CoreTag$Activity(TAG_FIRST_USE_ACTIVATE_ANTISPAM);
    public static Tag$Activity FIRST_USE_ANTISPAM_EXPLANATIONS = new CoreTag$Activity(TAG_FIRST_USE_ANTISPAM_EXPLANATIONS);
    public static Tag$Activity FIRST_USE_PERMISSION_REQUIRED = new CoreTag$Activity(TAG_FIRST_USE_PERMISSION_REQUIRED);
    public static Tag$Activity FIRST_USE_PERMISSION_EXPLANATIONS = new CoreTag$Activity(TAG_FIRST_USE_PERMISSION_EXPLANATIONS);
    public static Tag$Activity ORANGE_NEWS = new CoreTag$Activity(TAG_ORANGE_NEWS);
    public static Tag$Activity WHATS_NEW = new CoreTag$Activity(TAG_WHATS_NEW);
    public static Tag$Activity DID_YOU_KNOW = new CoreTag$Activity(TAG_DID_YOU_KNOW);

    /**
     * The constructor is private, so the set of page view tags is fixed to the instances declared
     * here.
     */
    private CoreTag$Activity(String value) {
        super(value);
    }

}
