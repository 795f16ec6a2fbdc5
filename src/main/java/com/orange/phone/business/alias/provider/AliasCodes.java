/*
 * Holds the default value of every alias setting and the content URI those settings are reached
 * through. The static block fills the defaults map once at class load. AliasDatabaseHelper inserts
 * one row per entry when it creates the table, AliasProvider's reset writes these values back, and
 * AliasProvider reads them when it has no resolver or cursor. The keys in this map are the rows
 * the table holds, so a setting needs an entry here before it can be read or written.
 */
package com.orange.phone.business.alias.provider;

import android.content.Context;
import android.net.Uri;

import com.orange.phone.business.alias.AliasSubscriptionStep;
import com.orange.phone.business.alias.AliasSyncState;
import com.orange.phone.contact.ContactId;
import com.orange.phone.sphere.SphereStore;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class AliasCodes {
    private static final ContactId defaultUser = null;
    private static final String defaultCtx = null;
    private static final String defaultSimId = null;
    static final Uri serviceUri = null;
    static final AliasSyncState defaultSyncState = AliasSyncState.UNKNOWN;
    static final Boolean defaultNewUser = Boolean.TRUE;
    static final Boolean defaultTutorial = Boolean.FALSE;
    static final AliasSubscriptionStep defaultSubsStep = AliasSubscriptionStep.UNDEFINED;
    static final Boolean defaultCtxCleared = Boolean.FALSE;
    public static final Integer defaultCtxClearedSc = -1;
    static final String defaultFcmToken = null;
    static final Boolean defaultSubsBanner = Boolean.FALSE;
    /**
     * sim1 starts with the same default as new_user, which is TRUE.
     */
    public static final Boolean defaultSim1 = defaultNewUser;
    /**
     * Status code with which the alias server, or the app on its behalf, reports a second number
     * deleted by the network.
     */
    public static final int DELETED_BY_NETWORK_CODE = 499;

    // Default value of every stored setting, keyed by setting name
    static final Map defaults = new HashMap();

    static {
        defaults.put("user", defaultUser);
        String str = defaultCtx;
        Integer num = 0;
        defaults.put("ctx", str);
        defaults.put("sim_id", defaultSimId);
        // mcc defaults to -1, the same value AliasDatabaseHelper writes into databases older than
        // version 42.
        defaults.put("mcc", -1);
        Long l = 0L;
        defaults.put("auth_time", l);
        defaults.put("auth_req_count", num);
        defaults.put("pro_ringtone", serviceUri);
        // Enum settings are stored as their integer values rather than constant names. subs_step
        // is turned back into an enum with AliasSubscriptionStep.fromValue.
        defaults.put("sync_state", defaultSyncState.getValue());
        defaults.put("last_sync_attempt_time", l);
        defaults.put("last_sync_success_time", l);
        defaults.put("sync_count", num);
        defaults.put("new_user", defaultNewUser);
        defaults.put("tutorial", defaultTutorial);
        defaults.put("subs_step", defaultSubsStep.getValue());
        defaults.put("ctx_cleared", defaultCtxCleared);
        defaults.put("fcm_token", defaultFcmToken);
        defaults.put("subs_banner", defaultSubsBanner);
        // Two theme-id settings are created for each key in SphereStore.SPECIAL_KEYS, with that
        // key as suffix. AliasProvider's theme getters and setters build the same names, so a
        // suffix outside this list has no row.
        for (String str2 : (List<String>) SphereStore.SPECIAL_KEYS) {
            defaults.put("original_themeId_" + str2, 0);
            defaults.put("second_number_themeId_" + str2, 0);
        }
        // Like every entry, these numbers are stored as text and parsed back with
        // Integer.parseInt, e.g. "10000".
        defaults.put("api_timeout", Integer.valueOf(10000));
        defaults.put("push_notification_delay", Integer.valueOf(15000));
        defaults.put("lastTokenRegister", l);
        defaults.put("ctx_cleared_sc", defaultCtxClearedSc);
        defaults.put("sim1", defaultSim1);
    }

    static Uri buildServiceUri(Context context) {
        return Uri.parse("content://" + context.getPackageName() + "." + "alias" + "/" + "service");
    }
}
