/*
 * Runs the set-up that needs permissions, once per process. Emergency numbers are set up on every
 * call. If phone state may be read, it then sets up dual SIM, sphere registration and the account
 * display, and the static flag marks the set-up as done. Both methods share the class lock, so a
 * reader never sees a set-up that is only half done.
 */
package com.orange.phone.init;

import android.content.Context;

import com.orange.phone.account.AccountDisplay;
import com.orange.phone.emergency.EmergencyNumbers;
import com.orange.phone.settings.dualsim.DualSimManager;
import com.orange.phone.util.PermissionUtils;
import com.orange.phone.util.SphereRegistrar;

/**
 * The set-up that needs the permissions granted during the first use: it runs once per
 * process, from the main screen, once the user has gone through the first use.
 */
public final class InitHelper {

    /**
     * Static, so it resets only when the process restarts.
     */
    private static boolean initialized;

    private InitHelper() {
    }

    public static synchronized boolean isInitialized(Context context) {
        return initialized;
    }

    /**
     * Reads the SIM and account set-up; without the phone state permission it stays to be done
     * on the next call.
     */
    public static synchronized void initialize(Context context) {
        Context appContext = context.getApplicationContext();
        EmergencyNumbers.initialize(appContext);
        if (!PermissionUtils.hasPhoneStatePermission(appContext)) {
            return;
        }
        DualSimManager.initialize(appContext);
        SphereRegistrar.registerIfPermitted(appContext);
        AccountDisplay.getInstance().refresh();
        initialized = true;
    }
}
