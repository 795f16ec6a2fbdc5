/*
 * Re-exports R.layout ids for the alias flow under shorter names. A class with the same simple
 * name in com.orange.phone.q0 holds unrelated layouts, so check the import when a layout id looks
 * wrong.
 */
package com.orange.phone.resources;

import com.orange.labs.dialler.R;

/**
 * Layouts of the alias screens, banners and progress dialogs.
 */
public final class LayoutIds2 {
    /**
     * The two activity layouts and aliasSettingsLayout keep their full names; the rest drop the
     * alias_ prefix, e.g. enterUserNumberContent is alias_enter_user_number_content.
     */
    public static final int activityAliasCongratulations = R.layout.activity_alias_congratulations;
    public static final int activityAliasEnterLandline = R.layout.activity_alias_enter_landline;
    public static final int aliasSettingsLayout = R.layout.alias_settings_layout;
    public static final int enterUserNumberContent = R.layout.alias_enter_user_number_content;
    public static final int enterUserNumberFooter = R.layout.alias_enter_user_number_footer;
    public static final int presentationService = R.layout.alias_presentation_service;
    /**
     * progressDialog and progressDialogLayout name two separate layouts, alias_progress_dialog and
     * alias_progress_dialog_layout.
     */
    public static final int progressDialog = R.layout.alias_progress_dialog;
    public static final int progressDialogLayout = R.layout.alias_progress_dialog_layout;
    /**
     * redirectCancel, redirectImmediate and redirectNoAnswer are layout ids; ViewIds has view ids
     * with the same names, so inflate with these and look views up with those.
     */
    public static final int redirectBanner = R.layout.alias_redirect_banner;
    public static final int redirectCancel = R.layout.alias_redirect_cancel;
    public static final int redirectImmediate = R.layout.alias_redirect_immediate;
    public static final int redirectInfo = R.layout.alias_redirect_info;
    public static final int redirectNoAnswer = R.layout.alias_redirect_no_answer;
    public static final int sendPinCodeLayout = R.layout.alias_send_pin_code_layout;
    public static final int setupBanner = R.layout.alias_setup_banner;
    public static final int subscriptionHeader = R.layout.alias_subscription_header;
    public static final int subscriptionLayout = R.layout.alias_subscription_layout;
    public static final int termsAndConditionsLayout = R.layout.alias_terms_and_conditions_layout;
    public static final int termsBanner = R.layout.alias_terms_banner;
    public static final int tutorialActivateLayout = R.layout.alias_tutorial_activate_layout;
    public static final int tutorialSwitchLayout = R.layout.alias_tutorial_switch_layout;
}
