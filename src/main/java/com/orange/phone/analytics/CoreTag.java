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
     * Keys in this class are parameter names within an event's extras bundle, not event names, so
     * renaming one changes what the analytics backend receives.
     */
    public static final String EMBEDDED_EXTRA = "embedded";

    public static final String STATUS_CODE = "status";

    /**
     * The emergency number is sent as given; no hashing is applied here, unlike
     * CALL_EXTRA_NUMBER_HASH.
     */
    public static final String CALL_EXTRA_EMERGENCY_NUMBER = "called_emergency_number";
    public static final String CALL_EXTRA_DURATION = "call_duration";
    public static final String CALL_EXTRA_NUMBER_HASH = "hash_msisdn";
    public static final String COUNTRY_CODE = "country_code";
    /**
     * Emergency call extras put the SIM operator code under this plural key, not under
     * COUNTRY_CODE.
     */
    public static final String COUNTRY_CODES = "country_codes";

    public static final String ACCESSIBILITY_ORIENTATION = "accessibility_orientation";
    public static final String ACCESSIBILITY_TALK_BACK_ENABLED = "accessibility_talk_back_enabled";
    public static final String ACCESSIBILITY_NAV_KEYBOARD_ENABLED = "accessibility_nav_keyboard_enabled";
    public static final String ACCESSIBILITY_FONT_SIZE = "accessibility_size";

    public static final String EXT_DIR_TYPE_EXTRA = "ext_dir_type";
    public static final String EXT_DIR_NAME_EXTRA = "ext_dir_name";
    public static final String THIRD_PARTY_EXTRA = "third_party_name";
    public static final String SMS_EXTRA = "SMS";
    public static final String WATCH_INCOMING_CALL_TELEMARKETING_EXTRA = "telemarketing_displayed";
    public static final String WATCH_INCOMING_CALL_MALICIOUS_EXTRA = "malicious_displayed";
    public static final String WATCH_INCOMING_CALL_LOCAL_EXTRA = "local_contact_displayed";
    public static final String WATCH_INCOMING_CALL_APPROVED_EXTRA = "approved_displayed";
    public static final String WATCH_INCOMING_CALL_REVERSE_DIRECTORY_EXTRA = "reverse_directory_info_displayed";
    public static final String FIRST_CONFIG = "first_config";
    public static final String DEFAULT_OPENING_SCREEN_CHOICE = "default_opening_screen_choice";

    public static final String SIM_MCC = "sim_mcc";

    public static final String DEVICE_MODEL_EXTRA = "device_model";

    public static final String OR_VVM_INSTALLED = "or_vvm_installed";

    public static final String USSD_CODE_EXTRA = "code";

    public static final String REMINDER_ORIGIN = "origin";
    public static final String REMINDER_DELAY = "delay";
    public static final String REMINDER_CAUSE = "cause";
    /**
     * Several keys share short generic names such as "type" and "code", so two of them in one
     * bundle would overwrite each other only if the strings matched.
     */
    public static final String SUGGESTED_TYPE = "type";


    private static final String SELECT_CONTENT_CATEGORY = "select_content";
    private static final String CALL_CATEGORY = "call";

    /**
     * Holds only constants and static helpers and is never instantiated.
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
        Bundle extras = new Bundle();
        extras.putString(CoreTag.CALL_EXTRA_EMERGENCY_NUMBER, number);

        // With no account handle the default SIM operator is used, and with a handle the MCC/MNC
        // of that handle's subscription is used, so dual-SIM calls report the SIM actually
        // dialing.
        if (phoneAccountHandle == null) {
            extras.putString(CoreTag.COUNTRY_CODES, SimOperatorUtils.getSimOperator(context));
        } else {
            extras.putString(CoreTag.COUNTRY_CODES, SimOperatorUtils.getMccMncForHandle(context, phoneAccountHandle));
        }
        return extras;
    }
}
