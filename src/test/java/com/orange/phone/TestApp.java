/*
 * Static helpers that put the Robolectric application into the state a screen under test expects,
 * then wait for its background work. afterFirstUse and withSim set shadows and app preferences,
 * and they can be combined. runWork hands work directly to a JobIntentService. waitFor polls
 * AsyncTask's pool and TestContacts' query counters while idling the main looper. texts walks a
 * view tree to collect what the user would read.
 */
package com.orange.phone;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.AsyncTask;
import android.telecom.PhoneAccount;
import android.telecom.PhoneAccountHandle;
import android.telecom.TelecomManager;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.app.JobIntentService;
import androidx.test.core.app.ApplicationProvider;

import com.orange.phone.settings.DialerPreferences;
import com.orange.phone.termsandconditions.TermsAndConditionsManager;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSubscriptionManager.SubscriptionInfoBuilder;
import org.robolectric.shadows.ShadowTelephonyManager;

import java.lang.reflect.Method;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

/**
 * What the user has done before the screen under test.
 */
public final class TestApp {

    /**
     * The private constructor leaves only static members in use.
     */
    private TestApp() {
    }

    /**
     * The user went through first use: the terms are accepted ("Get started"), the permissions it
     * asks for are granted, the app is the default phone app and first use is over.
     */
    public static Application afterFirstUse() {
        Application app = ApplicationProvider.getApplicationContext();
        // These runtime permissions are granted on the shadow application, so the app's permission
        // checks pass without any dialog.
        Shadows.shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE, Manifest.permission.READ_CALL_LOG,
                Manifest.permission.WRITE_CALL_LOG, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS);
        TermsAndConditionsManager.getInstance().acceptTerms(app);
        // The stored flag is true while first use is still to be shown.
        DialerPreferences.getInstance().setFirstUseDone(false);
        // The user made the app the default phone app.
        Shadows.shadowOf(app.getSystemService(TelecomManager.class)).setDefaultDialerPackage(app.getPackageName());
        return app;
    }

    /**
     * A French SIM (MCC 208, MNC 01) in the first slot, with the call-capable phone account that
     * the platform registers for it; returns that account's handle.
     */
    public static PhoneAccountHandle withSim() {
        Application app = ApplicationProvider.getApplicationContext();
        String iccId = "8933010000000000001";
        // The same ICC id serves as the account handle's id and the subscription's, which ties the
        // phone account to the SIM.
        PhoneAccountHandle handle = new PhoneAccountHandle(new ComponentName("com.android.phone",
                "com.android.services.telephony.TelephonyConnectionService"), iccId);
        app.getSystemService(TelecomManager.class).registerPhoneAccount(PhoneAccount.builder(handle, "Orange")
                .setCapabilities(PhoneAccount.CAPABILITY_CALL_PROVIDER | PhoneAccount.CAPABILITY_SIM_SUBSCRIPTION)
                .setIsEnabled(true).build());
        // Exactly one active subscription, with id 1, in slot 0.
        Shadows.shadowOf(app.getSystemService(SubscriptionManager.class)).setActiveSubscriptionInfoList(Collections.singletonList(
                SubscriptionInfoBuilder.newBuilder().setId(1).setIccId(iccId).setSimSlotIndex(0).setMcc("208").setMnc("01")
                        .setCarrierName("Orange").setCountryIso("fr").buildSubscriptionInfo()));
        ShadowTelephonyManager telephony = Shadows.shadowOf(app.getSystemService(TelephonyManager.class));
        // "20801" joins the MCC and MNC given to the subscription, so the device-wide operator
        // agrees with the SIM's.
        telephony.setSimOperator("20801");
        telephony.setNetworkOperator("20801");
        telephony.setNetworkCountryIso("fr");
        telephony.setSimCountryIso("fr");
        // The SIM's own manager is the device's one: same operator and network.
        telephony.setTelephonyManagerForSubscriptionId(1, app.getSystemService(TelephonyManager.class));
        return handle;
    }

    /**
     * Runs a job intent service's work as the platform's job scheduler hands it over (Robolectric's
     * scheduler keeps the job but not its work).
     */
    public static void runWork(Class<? extends JobIntentService> type, Intent work) throws ReflectiveOperationException {
        // Building through Robolectric runs the service's onCreate before the work.
        JobIntentService service = Robolectric.buildService(type).create().get();
        // onHandleWork is protected, so it is reached by reflection; the work runs synchronously
        // on the calling thread, and its exceptions arrive wrapped in InvocationTargetException.
        Method onHandleWork = JobIntentService.class.getDeclaredMethod("onHandleWork", Intent.class);
        onHandleWork.setAccessible(true);
        onHandleWork.invoke(service, work);
    }

    /**
     * Lets the app's background loads run and hand their results to the main thread until the
     * condition holds and none is left: twice in a row, no loader on AsyncTask's pool nor query of
     * the contacts provider (the call log's look-ups among them) began since the last look or
     * runs; ten seconds at most, the test's assertions then telling what is missing.
     */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // The cast gives access to the pool's task and active counts.
        ThreadPoolExecutor loaders = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        // Counts are never negative, so -1 makes the first pass always count as loading.
        long begun = -1;
        // There are at most 500 passes of 20 ms, which is the ten seconds; the loop ends early
        // after two quiet passes in a row.
        for (int quiet = 0, wait = 0; quiet < 2 && wait < 500; wait++) {
            Thread.sleep(20);
            long now = loaders.getTaskCount() + TestContacts.QUERIES.get();
            // A pass is busy if tasks or queries began since the last pass, if a loader thread is
            // running, or if a query is being answered.
            boolean loading = now != begun || loaders.getActiveCount() > 0 || TestContacts.QUERYING.get() > 0;
            begun = now;
            // Idling after sampling lets finished loads post their results, and those results may
            // start further loads that the next pass sees.
            ShadowLooper.idleMainLooper();
            // Passes that go loading, quiet, loading, quiet, quiet end after the fifth; a false
            // condition resets the count just as loading does.
            quiet = loading || !condition.getAsBoolean() ? 0 : quiet + 1;
        }
    }

    /** Lets the app's background loads end and hand their results to the main thread. */
    public static void waitForLoads() throws InterruptedException {
        waitFor(() -> true);
    }

    /** The texts and content descriptions that the view and its visible children show, in order. */
    public static List<String> texts(View view, List<String> into) {
        // A view that is not itself VISIBLE is skipped together with all its children.
        if (view.getVisibility() == View.VISIBLE) {
            // Empty texts are left out, but a non-null content description is added even when it
            // is empty, after the view's own text.
            if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
                into.add(((TextView) view).getText().toString());
            }
            if (view.getContentDescription() != null) {
                into.add(view.getContentDescription().toString());
            }
            // Children are walked depth first in index order, so the list follows the layout's
            // order.
            for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), into);
            }
        }
        return into;
    }
}
