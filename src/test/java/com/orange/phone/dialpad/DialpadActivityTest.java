/*
 * Drives the dialpad screen under Robolectric and checks which number reaches the telecom service.
 * Each test puts the app in its after-first-use state and starts the dialpad in one of several
 * ways: keys typed by hand, a NUMBER_TO_DIAL extra, a PHONE_URI_EXTRA link, or another app's dial
 * request routed through the main screen. It then reads either the digits field or the last
 * outgoing call that the shadow TelecomManager recorded. After the call button is clicked, the
 * main looper is idled so that posted work runs before the recorded call is read.
 */
package com.orange.phone.dialpad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.telecom.TelecomManager;
import android.widget.EditText;

import com.orange.labs.dialler.R;
import com.orange.phone.DialtactsActivity;
import com.orange.phone.StartTest;
import com.orange.phone.TestApp;
import com.orange.phone.TestContacts;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DialpadActivityTest {

    @Test
    public void typedNumberIsCalled() throws Exception {
        Application app = TestApp.afterFirstUse();
        // Wi-Fi is on: the system keeps its last state change for each new receiver.
        app.sendStickyBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION)
                .putExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_ENABLED));
        Activity activity = StartTest.start(new Intent("com.orange.phone.action.DIAL").setClass(app, DialpadActivity.class));
        // Idles the main looper so the sticky Wi-Fi broadcast and any work posted while starting
        // are handled before the screen's state is checked.
        shadowOf(Looper.getMainLooper()).idle();
        // With the DIAL action and Wi-Fi enabled, the dialpad must stay open rather than finish
        // itself at once.
        assertFalse(activity.isFinishing());
        // Each click appends its digit in order, so keys 0, 1, 2 and 3 leave "0123" in the field.
        for (int key : new int[] {R.id.dialpad_key_0, R.id.dialpad_key_1, R.id.dialpad_key_2, R.id.dialpad_key_3}) {
            activity.findViewById(key).performClick();
        }
        assertEquals("0123", ((EditText) activity.findViewById(R.id.digits)).getText().toString());
        activity.findViewById(R.id.dialpad_floating_action_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        TelecomManager telecom = (TelecomManager) app.getSystemService(Context.TELECOM_SERVICE);
        // The shadow keeps the placed call, and its address is the typed digits as a tel: URI, so
        // "0123" becomes tel:0123.
        assertEquals(Uri.parse("tel:0123"), shadowOf(telecom).getLastOutgoingCall().address);
    }

    /** A service code handed in by another screen (the contact card's money transfer) is dialled as typed. */
    @Test
    public void ussdCodeFromAnotherScreenIsDialled() throws Exception {
        Application app = TestApp.afterFirstUse();
        // No key is typed here, so the extra alone fills what the call button dials.
        Activity activity = StartTest.start(new Intent(app, DialpadActivity.class).putExtra("NUMBER_TO_DIAL", "#144#"));
        activity.findViewById(R.id.dialpad_floating_action_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        TelecomManager telecom = (TelecomManager) app.getSystemService(Context.TELECOM_SERVICE);
        // Compares the scheme-specific part as a string, because Uri.parse("tel:#144#") would read
        // the first '#' as the start of a fragment.
        assertEquals("#144#", shadowOf(telecom).getLastOutgoingCall().address.getSchemeSpecificPart());
    }

    /** The launcher opens the dialpad on a tel: link: the number is shown, not run as a code. */
    @Test
    public void telUriFillsTheDigits() throws Exception {
        Application app = TestApp.afterFirstUse();
        Activity activity = StartTest.start(new Intent(app, DialpadActivity.class)
                .putExtra("PHONE_URI_EXTRA", Uri.parse("tel:*%2306%23")));
        assertEquals("*#06#", ((EditText) activity.findViewById(R.id.digits)).getText().toString());
    }

    /** With no SIM, and so no phone account, an emergency number typed is still called. */
    @Test
    public void emergencyNumberIsCalledWithNoSim() throws Exception {
        Application app = TestApp.afterFirstUse();
        // TestApp.withSim() is not called here, unlike in the last test, so the phone has no SIM.
        Activity activity = StartTest.start(new Intent(app, DialpadActivity.class));
        // Keys 1, 1 and 2 typed in order give "112".
        for (int key : new int[] {R.id.dialpad_key_1, R.id.dialpad_key_1, R.id.dialpad_key_2}) {
            activity.findViewById(key).performClick();
        }
        activity.findViewById(R.id.dialpad_floating_action_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        TelecomManager telecom = (TelecomManager) app.getSystemService(Context.TELECOM_SERVICE);
        assertEquals(Uri.parse("tel:112"), shadowOf(telecom).getLastOutgoingCall().address);
    }

    /**
     * Another app's dial action and tel: link reach the main screen, which opens the dialpad with
     * the number; a bare dial action opens it empty.
     */
    @Test
    public void dialActionAndTelLinkOfAnotherAppOpenTheDialpadWithTheNumber() throws Exception {
        Application app = TestApp.afterFirstUse();
        TestApp.withSim();
        TestContacts.install();
        Uri number = Uri.parse("tel:0612345678");
        // Two requests carry the number and one has none; shown[] holds the expected digits at the
        // same index, so the bare dial expects an empty field.
        Intent[] requests = {new Intent(Intent.ACTION_DIAL, number), new Intent(Intent.ACTION_VIEW, number), new Intent(Intent.ACTION_DIAL)};
        String[] shown = {"0612345678", "0612345678", ""};
        for (int i = 0; i < requests.length; i++) {
            // MATCH_DEFAULT_ONLY resolves the request the way the system does for an implicit
            // start, so the manifest's filters must send all three requests to the main screen.
            ResolveInfo resolved = app.getPackageManager().resolveActivity(requests[i], PackageManager.MATCH_DEFAULT_ONLY);
            assertEquals(DialtactsActivity.class.getName(), resolved.activityInfo.name);
            // setClassName makes the copy explicit, so buildActivity delivers it to the main
            // screen with its original action and data still in place.
            Activity main = Robolectric.buildActivity(DialtactsActivity.class, new Intent(requests[i]).setClassName(app, resolved.activityInfo.name)).setup().get();
            // The main screen hands off by starting the dialpad, and getNextStartedActivity takes
            // that intent from the shadow's queue.
            Intent next = shadowOf(main).getNextStartedActivity();
            assertEquals(DialpadActivity.class.getName(), next.getComponent().getClassName());
            // Starts the forwarded intent so that whatever the main screen put in it reaches the
            // dialpad.
            Activity dialpad = StartTest.start(next);
            assertEquals(shown[i], ((EditText) dialpad.findViewById(R.id.digits)).getText().toString());
        }
    }
}
