/*
 * Tests deep links end to end. follow resolves a view intent through the package manager, creates
 * the receiver activity and returns the intent it started. open then hands that intent to one main
 * activity: created on the first link, and given later links as new intents, as a single-task
 * activity receives repeat launches. next drains the application's started-activity queue until an
 * activity of the wanted class appears. main persists across a test, so every link reaches the
 * same instance.
 */
package com.orange.phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.telecom.TelecomManager;

import androidx.viewpager.widget.ViewPager;

import com.orange.labs.dialler.R;

import com.orange.phone.dialpad.DialpadActivity;
import com.orange.phone.settings.CallBlockingSettingsActivity;
import com.orange.phone.settings.CallSettingsActivity;
import com.orange.phone.settings.DialerSettingsActivity;
import com.orange.phone.settings.DisplayOptionsSettingsActivity;
import com.orange.phone.settings.multiservice.MultiServiceConfig;
import com.orange.phone.settings.multiservice.ServiceConfig.State;
import com.orange.phone.spam.SpamProtectionActivity;
import com.orange.phone.themes.activity.ThemesChoiceActivity;
import com.orange.phone.widget.OdPopupServiceDeactivated;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Links of the app's scheme open the main screen, which takes the user on to the destination
 * (through the settings for the settings' own screens).
 */
@RunWith(RobolectricTestRunner.class)
public class DeepLinkReceiverActivityTest {

    private final Application app = TestApp.afterFirstUse();
    private ActivityController<DialtactsActivity> main;

    private Intent follow(String link) {
        // setPackage limits resolution to this app's own activities.
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(link)).setPackage(app.getPackageName());
        // The manifest routes the link to the receiver activity.
        assertEquals(DeepLinkReceiverActivity.class.getName(),
                app.getPackageManager().resolveActivity(view, 0).activityInfo.name);
        Activity receiver = Robolectric.buildActivity(DeepLinkReceiverActivity.class, view).create().get();
        // The receiver must finish straight after create, forwarding the link rather than staying
        // on screen.
        assertTrue(receiver.isFinishing());
        // Null when the receiver started nothing, as for an unknown destination.
        return shadowOf(app).getNextStartedActivity();
    }

    /** The next screen of this class that was started. */
    private Intent next(Class<? extends Activity> type) {
        Intent started = shadowOf(app).getNextStartedActivity();
        // Other classes are skipped. A null ends the loop once the queue is empty, and the
        // assertion then fails naming the missing class.
        while (started != null && !type.getName().equals(started.getComponent().getClassName())) {
            started = shadowOf(app).getNextStartedActivity();
        }
        assertNotNull("no " + type.getSimpleName(), started);
        return started;
    }

    /** Follows the link to the main screen: started at first, then (single task) handed the link. */
    private void open(String link) {
        Intent intent = follow(link);
        assertEquals(DialtactsActivity.class.getName(), intent.getComponent().getClassName());
        if (main == null) {
            main = Robolectric.buildActivity(DialtactsActivity.class, intent).setup();
        } else {
            // Pausing before the new intent and resuming after follow the lifecycle of a resumed
            // activity that is launched again.
            main.pause().newIntent(intent).resume();
        }
    }

    @Test
    public void eachKindOfLinkOpensItsScreen() {
        // Theme, antispam and emergency number services are enabled, so their links are not turned
        // away.
        MultiServiceConfig config = MultiServiceConfig.getInstance();
        config.themeService.setState(State.ENABLED);
        config.antispamService.setState(State.ENABLED);
        config.emergencyNumberService.setState(State.ENABLED);

        open("dialler://open/dialpad");
        // The plain dialpad link carries no SHOULD_GO_TO_EMERGENCY extra, while emergency_list
        // sets it to true.
        assertEquals(null, next(DialpadActivity.class).getExtras().get("SHOULD_GO_TO_EMERGENCY"));
        open("dialler://open/emergency_list");
        assertTrue(next(DialpadActivity.class).getBooleanExtra("SHOULD_GO_TO_EMERGENCY", false));
        // Mixed case in the scheme and path is expected to reach the same screen.
        open("Dialler://open/Spam_Protection");
        next(SpamProtectionActivity.class);
        open("dialler://open/settings");
        next(DialerSettingsActivity.class);

        // The settings' own screens open from the settings, which the link opens first.
        Object[][] settingsScreens = {
                {"ringtones", CallSettingsActivity.class},
                {"dnd", CallSettingsActivity.class},
                {"overlay", DisplayOptionsSettingsActivity.class},
                {"floating_call_btn", DisplayOptionsSettingsActivity.class},
                {"block_country", CallBlockingSettingsActivity.class},
                {"themes", ThemesChoiceActivity.class},
        };
        for (Object[] screen : settingsScreens) {
            open("dialler://open/" + screen[0]);
            // The settings activity is built from the intent the main screen started, so it can
            // forward to its own screen as it would on a device.
            Robolectric.buildActivity(DialerSettingsActivity.class, next(DialerSettingsActivity.class)).setup();
            Intent opened = next((Class<? extends Activity>) screen[1]);
            // Each forwarded screen must carry a true boolean extra named after the link's path;
            // the themes screen is exempt.
            assertTrue(screen[0] + " " + opened.getExtras(), screen[1] == ThemesChoiceActivity.class
                    || opened.getBooleanExtra((String) screen[0], false));
        }

        // Themes the user turned off: a popup tells so.
        config.themeService.setState(State.USER_DEACTIVATED);
        // With themes turned off by the user, the same link now leads to the deactivated-service
        // popup.
        open("dialler://open/themes");
        next(OdPopupServiceDeactivated.class);
        // A destination the app does not have opens nothing.
        assertNull(follow("dialler://open/nowhere"));
    }

    /** The main screen opened on the call log (as the missed-call notification does) places no call. */
    @Test
    public void tabToShowOpensTheTabAndPlacesNoCall() {
        // createShowTabIntent with tab 1 asks for the call history tab.
        Activity main = Robolectric.buildActivity(DialtactsActivity.class, DialtactsActivity.createShowTabIntent(app, 1, null)).setup().get();
        assertEquals(1, ((ViewPager) main.findViewById(R.id.lists_pager)).getCurrentItem());
        // Opening on a tab must not place an outgoing call through TelecomManager.
        assertTrue(shadowOf(app.getSystemService(TelecomManager.class)).getAllOutgoingCalls().isEmpty());
    }
}
