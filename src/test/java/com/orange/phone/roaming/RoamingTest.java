/*
 * Simulates a phone with a SIM whose network operator code differs from the SIM's home, and checks
 * the two places the app reacts to roaming. The dialpad, instead of calling a local number at
 * once, opens a dialog offering the number in the SIM's country; the RoamingManager's warning
 * shows while roaming until dismissed, and a return to the home network resets the dismissal.
 * setUp runs before each test and fixes the order: app state, SIM, sphere registration, then the
 * visited operator.
 */
package com.orange.phone.roaming;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;
import android.telecom.TelecomManager;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.widget.EditText;
import android.widget.ListView;

import com.orange.labs.dialler.R;
import com.orange.phone.StartTest;
import com.orange.phone.TestApp;
import com.orange.phone.dialpad.DialpadActivity;
import com.orange.phone.q0.IdRes;
import com.orange.phone.util.SphereRegistrar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowSubscriptionManager;

/** A French SIM on a British network. */
@RunWith(RobolectricTestRunner.class)
public class RoamingTest {

    private Application app;

    @Before
    public void setUp() {
        app = TestApp.afterFirstUse();
        TestApp.withSim();
        // The main screen registers the SIM's sphere.
        SphereRegistrar.registerIfPermitted(app);
        // Set after registration so the registered sphere belongs to the SIM and not to the
        // visited network.
        shadowOf(app.getSystemService(TelephonyManager.class)).setNetworkOperator("23415");
    }

    /** A local number is offered in the SIM's country, as an international number. */
    @Test
    public void dialpadOffersTheHomeNumber() throws Exception {
        Activity activity = StartTest.start(new Intent(app, DialpadActivity.class));
        ((EditText) activity.findViewById(R.id.digits)).setText("0612345678");
        // The call button does not place a call while roaming; it opens a choice dialog, which the
        // idle loop lets appear.
        activity.findViewById(R.id.dialpad_floating_action_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        TelecomManager telecom = app.getSystemService(TelecomManager.class);
        assertTrue(shadowOf(telecom).getAllOutgoingCalls().isEmpty());

        // The dialog's list and row ids come from IdRes.
        ListView choices = ShadowDialog.getLatestDialog().findViewById(IdRes.listView);
        // Robolectric's ListView does not lay out its items by itself; populateItems creates the
        // child views so getChildAt returns a row.
        shadowOf(choices).populateItems();
        choices.getChildAt(0).findViewById(IdRes.itemRow).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The first choice rewrites the number for the SIM's country: "0612345678" loses its
        // leading 0 and gains "+33", giving "+33612345678". Spaces are stripped because the
        // dialled address may come formatted.
        assertEquals("+33612345678", shadowOf(telecom).getLastOutgoingCall().address.getSchemeSpecificPart().replace(" ", ""));
    }

    /** The warning shows while roaming, until dismissed; leaving roaming brings it back for the next time. */
    @Test
    public void warningLastsOneRoamingPeriod() {
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        // Capabilities with nothing set lack the not-roaming capability, so the active network
        // counts as roaming.
        NetworkCapabilities roaming = ShadowNetworkCapabilities.newInstance();
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), roaming);
        // The manager reads the default data subscription, set here to the SIM's id 1.
        ShadowSubscriptionManager.setDefaultDataSubscriptionId(1);
        RoamingManager manager = RoamingManager.getInstance(app);
        assertTrue(manager.shouldShowWarning(app));
        manager.setWarningDismissed(true);
        assertFalse(manager.shouldShowWarning(app));

        // Back on the home operator the warning is hidden and the earlier dismissal is dropped.
        shadowOf(app.getSystemService(TelephonyManager.class)).setNetworkOperator("20801");
        assertFalse(manager.shouldShowWarning(app));
        shadowOf(app.getSystemService(TelephonyManager.class)).setNetworkOperator("23415");
        // Roaming again shows the warning afresh, since the dismissal lasted only one roaming
        // period.
        assertTrue(manager.shouldShowWarning(app));
    }
}
