/*
 * Places a call through the platform TelecomManager, using the data URI and the extras carried by
 * the given intent, and returns whether the request was handed to telecom.
 */
package com.orange.phone.business.alias;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.telecom.TelecomManager;

import com.orange.phone.util.PermissionUtils;

public final class AliasCallPlacer {
    @SuppressLint({"missingPermission"})
    public static boolean placeCall(AliasTheme aliasTheme, Context context, Intent intent) {
        // Returns false without touching telecom when there is no intent or the call permission
        // check fails, so callers can react to a refused call.
        if (intent == null || !PermissionUtils.hasCallPhonePermission(context)) {
            return false;
        }
        TelecomManager telecomManager = (TelecomManager) context.getSystemService("telecom");
        if (telecomManager == null) {
            return false;
        }
        telecomManager.placeCall(intent.getData(), intent.getExtras());
        return true;
    }
}
