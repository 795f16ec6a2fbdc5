/*
 * Checks the emergency-number feature with a SIM present and the emergency number service enabled
 * in setUp. One test follows the dialpad's request to the list screen and hands the chosen row
 * back as an activity result. Another calls EmergencyNumbers' static checks directly, before and
 * after the service is disabled. The third reads the dynamic shortcuts the main screen gives the
 * launcher and follows each one through the chain of screens it starts, using next() to skip other
 * started intents.
 */
package com.orange.phone.emergency;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Rect;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.orange.labs.dialler.R;
import com.orange.phone.DialtactsActivity;
import com.orange.phone.StartTest;
import com.orange.phone.TestApp;
import com.orange.phone.TestContacts;
import com.orange.phone.dialpad.DialpadActivity;
import com.orange.phone.settings.CallSettingsActivity;
import com.orange.phone.settings.DialerSettingsActivity;
import com.orange.phone.settings.dnd.DoNotDisturbSettingsActivity;
import com.orange.phone.settings.multiservice.MultiServiceConfig;
import com.orange.phone.settings.multiservice.ServiceConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/** The emergency numbers of the country the phone is in (France here), from the dialpad. */
@RunWith(RobolectricTestRunner.class)
public class EmergencyNumbersTest {

    private Application app;

    @Before
    public void setUp() {
        app = TestApp.afterFirstUse();
        TestApp.withSim();
        // With the service enabled, the country's own numbers count; countryListAndFallbacks shows
        // that once it is disabled only 112 and 911 remain.
        MultiServiceConfig.getInstance().emergencyNumberService.setState(ServiceConfig.State.ENABLED);
    }

    @Test
    public void listPicksTheNumberToDial() throws Exception {
        // The extra makes the dialpad start the list for a result straight away; the request is
        // kept so the result can be matched to it later.
        Activity dialpad = StartTest.start(new Intent(app, DialpadActivity.class).putExtra("SHOULD_GO_TO_EMERGENCY", true));
        ShadowActivity.IntentForResult request = shadowOf(dialpad).getNextStartedActivityForResult();
        assertEquals(EmergencyNumbersListActivity.class.getName(), request.intent.getComponent().getClassName());

        // The list is built from the very intent the dialpad sent, so it sees the same extras.
        Activity list = Robolectric.buildActivity(EmergencyNumbersListActivity.class, request.intent).setup().get();
        ListView listView = list.findViewById(R.id.emergency_list);
        // The screen as laid out: the five rows below the location banner, the names whole.
        ShadowLooper.idleMainLooper();
        // Five rows for this country, with 112 first and the police row at index 2.
        assertEquals(5, listView.getCount());
        // The list's top edge must sit exactly on the banner's bottom edge, with no gap and no
        // overlap.
        assertEquals(list.findViewById(R.id.header_geoloc_for_emergency).getBottom(), listView.getTop());
        assertEquals("112", ((TextView) listView.getChildAt(0).findViewById(R.id.emergencyNumberItem_number)).getText().toString());
        Rect shown = new Rect();
        // Checks every visible row: getGlobalVisibleRect returns false for a hidden view, and a
        // visible rect smaller than the view means the name is clipped; the assertion message
        // names the row that failed.
        for (int i = 0; i < listView.getChildCount(); i++) {
            TextView name = listView.getChildAt(i).findViewById(R.id.emergencyNumberItem_name);
            assertTrue(name.getText() + " cut", name.getGlobalVisibleRect(shown)
                    && shown.width() == name.getWidth() && shown.height() == name.getHeight());
        }
        assertEquals(app.getString(R.string.emergency_number_police),
                ((TextView) listView.getChildAt(2).findViewById(R.id.emergencyNumberItem_name)).getText().toString());

        // Clicking the police row finishes the list with RESULT_OK and the row's number in the
        // result intent.
        shadowOf(listView).performItemClick(2);
        assertTrue(list.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
        // The result is handed to the dialpad through receiveResult and matched by the request's
        // intent, as the system would do on return.
        shadowOf(dialpad).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(list).getResultIntent());
        // Picking a row fills the digits with "17" and does not place a call.
        assertEquals("17", ((EditText) dialpad.findViewById(R.id.digits)).getText().toString());
    }

    @Test
    public void countryListAndFallbacks() {
        // The space inside "1 7" does not stop the match.
        assertTrue(EmergencyNumbers.isEmergencyNumber(app, "1 7"));
        // 112 and 911 are emergency numbers in every country, listed or not.
        assertTrue(EmergencyNumbers.isEmergencyNumber(app, "911"));
        assertTrue(EmergencyNumbers.isCountrySupported(app, "208"));
        // "114" is known as an emergency number, yet its entry is marked as not callable.
        assertFalse(EmergencyNumbers.getEmergencyNumber(app, "114").callable);
        MultiServiceConfig.getInstance().emergencyNumberService.setState(ServiceConfig.State.DISABLED);
        // After the service is disabled, 911 still counts, the country's "17" no longer does, and
        // the current country's list comes back empty.
        assertTrue(EmergencyNumbers.isEmergencyNumber(app, "911"));
        assertFalse(EmergencyNumbers.isEmergencyNumber(app, "17"));
        assertTrue(EmergencyNumbers.getNumbersForCurrentCountry(app).isEmpty());
    }

    /** The next screen of this class that was started. */
    private Intent next(Class<? extends Activity> type) {
        // Reads the application's queue of started intents and drops those for other classes. If
        // none matches, getNextStartedActivity returns null and the loop throws a
        // NullPointerException, so the test fails.
        Intent started = shadowOf(app).getNextStartedActivity();
        while (!type.getName().equals(started.getComponent().getClassName())) {
            started = shadowOf(app).getNextStartedActivity();
        }
        return started;
    }

    @Test
    public void launcherShortcutsOpenDoNotDisturbAndTheEmergencyNumbers() throws Exception {
        // Runs every AsyncTask inline on the calling thread, so work the main screen starts in
        // setup() is done before its results are read.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        TestContacts.install();
        // The main screen's first start gives the launcher the app's shortcuts.
        ActivityController<DialtactsActivity> main = Robolectric.buildActivity(DialtactsActivity.class).setup();
        // Copied into an ArrayList so that it can be sorted in place.
        List<ShortcutInfo> shortcuts = new ArrayList<>(app.getSystemService(ShortcutManager.class).getDynamicShortcuts());
        // The launcher lists them by rank.
        shortcuts.sort(Comparator.comparingInt(ShortcutInfo::getRank));
        assertEquals(2, shortcuts.size());
        assertEquals(app.getString(R.string.shortcut_do_not_disturb), shortcuts.get(0).getShortLabel().toString());
        assertEquals(app.getString(R.string.shortcut_emergency_numbers), shortcuts.get(1).getShortLabel().toString());

        // Each opens the main screen (single task), which goes on to the shortcut's screen.
        main.pause().newIntent(shortcuts.get(1).getIntent()).resume();
        assertTrue(next(DialpadActivity.class).getBooleanExtra("SHOULD_GO_TO_EMERGENCY", false));
        main.pause().newIntent(shortcuts.get(0).getIntent()).resume();
        // The do-not-disturb shortcut leads through the settings screen and then the call settings
        // screen, each of which is built here so that it starts the next one.
        Robolectric.buildActivity(DialerSettingsActivity.class, next(DialerSettingsActivity.class)).setup();
        Robolectric.buildActivity(CallSettingsActivity.class, next(CallSettingsActivity.class)).setup();
        // This checks only that the do-not-disturb screen was started; it is never built.
        next(DoNotDisturbSettingsActivity.class);
    }
}
