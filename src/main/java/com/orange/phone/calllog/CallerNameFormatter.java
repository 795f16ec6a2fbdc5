package com.orange.phone.calllog;

import android.content.Context;

import com.orange.incallui.Call2;
import com.orange.phone.business.alias.handle.AliasPhoneAccount;
import com.orange.phone.sphere.SphereManager;

/**
 * Format caller name for incall screen
 */
public class CallerNameFormatter extends CallLogUtils {

    /**
     * Returns display name for a phone call.
     *
     * @param context a {@link android.content.Context} that will be used to retrieve resources (if needed)
     * @param call    the phone call
     * @return a {@link String} containing the name to display for the call
     */
    public static String getDisplayName(Context context, Call2 call) {
        // Returns the formatted number shown on the in-call screen.
        String display = null;
        String inspectedAccountId = call.getSphere();
        // If the call comes from an alias account, display the alias handle
        if (SphereManager.isAlias(inspectedAccountId)) {
            display = getDisplayNumber(context, AliasPhoneAccount.getAliasHandle(context));
        } else {
            display = getDisplayNumber(call.getNumber());
        }

        return display;
    }
}
