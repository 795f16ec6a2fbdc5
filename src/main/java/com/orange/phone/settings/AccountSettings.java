/*
 * Lazily creates one shared AccountSettings and answers isLoggedIn from the multiservice config on
 * every call, caching nothing itself.
 */
package com.orange.phone.settings;

import android.content.Context;

import com.orange.phone.settings.multiservice.MultiServiceConfig;

/**
 * The app's account on the multiservice server: logged in once the server has sent its first
 * config and while neither the user nor the terms have turned the services off.
 */
public class AccountSettings {

    private static AccountSettings instance;

    /**
     * The state lives in the multiservice config, which the application has set up.
     */
    public static synchronized AccountSettings getInstance(Context context) {
        if (instance == null) {
            instance = new AccountSettings();
        }
        return instance;
    }

    public boolean isLoggedIn() {
        MultiServiceConfig config = MultiServiceConfig.getInstance();
        // The null check comes first, so the answer is false before the config exists; both flags
        // must hold, e.g. active but without a first config gives false.
        return config != null && config.isActive() && config.isFirstConfigDone();
    }
}
