package com.orange.phone;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.telecom.PhoneAccount;
import android.telecom.PhoneAccountHandle;
import android.telecom.TelecomManager;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;

import androidx.test.core.app.ApplicationProvider;

import com.orange.phone.settings.DialerPreferences;

import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowSubscriptionManager.SubscriptionInfoBuilder;
import org.robolectric.shadows.ShadowTelephonyManager;

import java.util.Collections;

/**
 * What the user has done before the screen under test.
 */
public final class TestApp {

    private TestApp() {
    }

    /**
     * The user went through first use: the permissions it asks for are granted and it is over.
     */
    public static Application afterFirstUse() {
        Application app = ApplicationProvider.getApplicationContext();
        Shadows.shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE, Manifest.permission.READ_CALL_LOG,
                Manifest.permission.WRITE_CALL_LOG, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS);
        // The stored flag is true while first use is still to be shown.
        DialerPreferences.getInstance().setFirstUseDone(false);
        return app;
    }

    /**
     * A French SIM (MCC 208, MNC 01) in the first slot, with the call-capable phone account that
     * the platform registers for it; returns that account's handle.
     */
    public static PhoneAccountHandle withSim() {
        Application app = ApplicationProvider.getApplicationContext();
        String iccId = "8933010000000000001";
        PhoneAccountHandle handle = new PhoneAccountHandle(new ComponentName("com.android.phone",
                "com.android.services.telephony.TelephonyConnectionService"), iccId);
        app.getSystemService(TelecomManager.class).registerPhoneAccount(PhoneAccount.builder(handle, "Orange")
                .setCapabilities(PhoneAccount.CAPABILITY_CALL_PROVIDER | PhoneAccount.CAPABILITY_SIM_SUBSCRIPTION)
                .setIsEnabled(true).build());
        Shadows.shadowOf(app.getSystemService(SubscriptionManager.class)).setActiveSubscriptionInfoList(Collections.singletonList(
                SubscriptionInfoBuilder.newBuilder().setId(1).setIccId(iccId).setSimSlotIndex(0).setMcc("208").setMnc("01")
                        .setCarrierName("Orange").setCountryIso("fr").buildSubscriptionInfo()));
        ShadowTelephonyManager telephony = Shadows.shadowOf(app.getSystemService(TelephonyManager.class));
        telephony.setSimOperator("20801");
        telephony.setNetworkOperator("20801");
        telephony.setNetworkCountryIso("fr");
        telephony.setSimCountryIso("fr");
        return handle;
    }
}
