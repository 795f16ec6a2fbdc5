/*
 * Works out the text shown for a call log number. The special presentation values of CallLog.Calls
 * (2 restricted, 3 unknown, 4 payphone) come first, then emergency numbers, voicemail and invalid
 * numbers. getDisplayName falls back to the given name or number and then to the raw CNAP name.
 */
package com.orange.phone.calllog;

import android.content.Context;
import android.text.TextUtils;

import com.orange.labs.dialler.R;
import com.orange.phone.emergency.EmergencyNumber;
import com.orange.phone.emergency.EmergencyNumbers;
import com.orange.phone.util.ContactPhoneUtils;

public class CallLogLabelHelper {
    /**
     * A number counts as unknown if presentation is 3, it is empty, or it equals one of three
     * unknown or blocked labels, ignoring case.
     */
    public static boolean isUnknownNumber(Context context, int presentation, String number) {
        return presentation == 3 ||
                TextUtils.isEmpty(number) ||
                number.equalsIgnoreCase(context.getString(R.string.generic_phoneNumber_unknown_label)) ||
                number.equalsIgnoreCase(context.getString(R.string.vvm_unknown_label)) ||
                number.equalsIgnoreCase(context.getString(R.string.vvm_blocked_label));
    }

    static CharSequence getDisplayLabel(Context context, CharSequence cnapName, int presentation, boolean isVoicemail) {
        if (presentation == 3) {
            return context.getResources().getString(R.string.generic_phoneNumber_unknown_label);
        }
        if (presentation == 2) {
            return context.getResources().getString(R.string.generic_phoneNumber_privateNumber_label);
        }
        if (presentation == 4) {
            return context.getResources().getString(R.string.generic_phoneNumber_payphone_label);
        }
        // A known emergency entry supplies its own name. Otherwise the generic emergency label is
        // formatted with the number.
        if (!TextUtils.isEmpty(cnapName) && EmergencyNumbers.isEmergencyNumber(context, cnapName.toString())) {
            EmergencyNumber number = EmergencyNumbers.getEmergencyNumber(context, cnapName.toString());
            if (number != null) {
                return number.name;
            }
            return context.getResources().getString(R.string.generic_emergency_labelName, cnapName);
        } else if (isVoicemail) {
            return context.getResources().getString(R.string.generic_phoneNumber_voicemail_label);
        } else {
            if (ContactPhoneUtils.isInvalidNumber(cnapName)) {
                return context.getResources().getString(R.string.generic_phoneNumber_unknown_label);
            }
            // An empty result tells getDisplayName to fall back to the caller's text.
            return "";
        }
    }

    /**
     * Example: presentation 1, a valid non-emergency number, not voicemail, nameOrNumber "Alice" →
     * the label is empty, so "Alice" is returned.
     */
    public static CharSequence getDisplayName(Context context, CharSequence cnapName, int presentation, CharSequence nameOrNumber, boolean isVoicemail) {
        CharSequence result = getDisplayLabel(context, cnapName, presentation, isVoicemail);
        if (!TextUtils.isEmpty(result)) {
            return result;
        }
        if (!TextUtils.isEmpty(nameOrNumber)) {
            return nameOrNumber;
        }
        if (!TextUtils.isEmpty(cnapName)) {
            return cnapName;
        }
        return "";
    }
}
