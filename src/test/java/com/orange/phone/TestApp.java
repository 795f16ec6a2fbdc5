package com.orange.phone;

import android.Manifest;
import android.app.Application;
import android.telecom.TelecomManager;

import androidx.test.core.app.ApplicationProvider;

import com.orange.phone.settings.DialerPreferences;

import org.robolectric.Shadows;

/**
 * What the user has done before the screen under test.
 */
public final class TestApp {

    private TestApp() {
    }

    /**
     * The user went through first use: the permissions it asks for are granted, the app is the
     * default phone app and first use is over.
     */
    public static Application afterFirstUse() {
        Application app = ApplicationProvider.getApplicationContext();
        Shadows.shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE, Manifest.permission.READ_CALL_LOG,
                Manifest.permission.WRITE_CALL_LOG, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS);
        // The stored flag is true while first use is still to be shown.
        DialerPreferences.getInstance().setFirstUseDone(false);
        // The user made the app the default phone app.
        Shadows.shadowOf(app.getSystemService(TelecomManager.class)).setDefaultDialerPackage(app.getPackageName());
        return app;
    }
}
