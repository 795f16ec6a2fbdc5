/*
 * Lists the reasons a user can pick when contacting support, mapping each reason to a title string
 * and mapping contact-us radio button ids back to a reason.
 */
package com.orange.phone.util;

import com.orange.labs.dialler.R;

public enum IntentUtil$SUPPORT_REASON {
    DEFAULT,
    SEND_FEEDBACK,
    SETUP_THE_APP,
    FEATURE,
    CRASHES,
    CRD_INAPPROPRIATE_PICTURE,
    PHONE_PRO,
    RATING_NOT_HAPPY;

    /**
     * Returns the title string resource for the reason; DEFAULT has no title and yields -1, which
     * is not a valid resource id.
     */
    public int getTitleResId() {
        if (this == SEND_FEEDBACK)
            return R.string.helpAndFeedback_contact_us_send_feedback_item;
        else if (this == SETUP_THE_APP)
            return R.string.helpAndFeedback_contact_us_problem_set_up;
        else if (this == FEATURE)
            return R.string.helpAndFeedback_contact_us_problem_feature;
        else if (this == CRASHES)
            return R.string.helpAndFeedback_contact_us_crashes;
        else if (this == CRD_INAPPROPRIATE_PICTURE)
            return R.string.helpAndFeedback_inappropriate_rd_picture;
        else if (this == PHONE_PRO)
            return R.string.helpAndFeedback_contact_us_phone_pro;
        else if (this == RATING_NOT_HAPPY)
            return R.string.helpAndFeedback_contact_us_not_happy;
        return -1;
    }

    /**
     * Maps a radio button id to its reason, and any other id gives DEFAULT. No button id maps to
     * RATING_NOT_HAPPY, so that value is only reached by naming it directly.
     */
    public static IntentUtil$SUPPORT_REASON fromViewId(int resourceId) {
        switch(resourceId) {
            case R.id.contact_us_radio_button_send_feedback:
                return SEND_FEEDBACK;
            case R.id.contact_us_radio_button_problem_set_up:
                return SETUP_THE_APP;
            case R.id.contact_us_radio_button_problem_feature:
                return FEATURE;
            case R.id.contact_us_radio_button_crashes:
                return CRASHES;
            case R.id.contact_us_radio_button_inappropriate_rd_picture:
                return CRD_INAPPROPRIATE_PICTURE;
            case R.id.contact_us_radio_button_phone_pro:
                return PHONE_PRO;
            default:
                return DEFAULT;
        }
    }
};
