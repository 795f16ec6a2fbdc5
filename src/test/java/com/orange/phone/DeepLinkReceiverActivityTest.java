package com.orange.phone;

import static org.junit.Assert.assertEquals;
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
import com.orange.phone.settings.DialerSettingsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Links of the app's scheme open the main screen, which takes the user on to the destination.
 */
@RunWith(RobolectricTestRunner.class)
public class DeepLinkReceiverActivityTest {

    private final Application app = TestApp.afterFirstUse();

    private Intent follow(String link) {
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(link)).setPackage(app.getPackageName());
        // The manifest routes the link to the receiver activity.
        assertEquals(DeepLinkReceiverActivity.class.getName(),
                app.getPackageManager().resolveActivity(view, 0).activityInfo.name);
        Activity receiver = Robolectric.buildActivity(DeepLinkReceiverActivity.class, view).create().get();
        assertTrue(receiver.isFinishing());
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void settingsLinkOpensTheSettingsOverTheMainScreen() {
        Intent main = follow("dialler://open/settings");
        assertEquals(DialtactsActivity.class.getName(), main.getComponent().getClassName());
        Robolectric.buildActivity(DialtactsActivity.class, main).setup();
        assertEquals(DialerSettingsActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void dialpadLinkOpensTheDialpadOnceTheMainScreenShows() {
        Robolectric.buildActivity(DialtactsActivity.class, follow("Dialler://open/Dialpad")).setup();
        Intent started;
        do {
            started = shadowOf(app).getNextStartedActivity();
        } while (started != null && !DialpadActivity.class.getName().equals(started.getComponent().getClassName()));
        assertEquals(DialpadActivity.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void unknownDestinationOpensNothing() {
        assertNull(follow("dialler://open/nowhere"));
    }

    /** The main screen opened on the call log (as the missed-call notification does) places no call. */
    @Test
    public void tabToShowOpensTheTabAndPlacesNoCall() {
        Activity main = Robolectric.buildActivity(DialtactsActivity.class, DialtactsActivity.createShowTabIntent(app, 1, null)).setup().get();
        assertEquals(1, ((ViewPager) main.findViewById(R.id.lists_pager)).getCurrentItem());
        assertTrue(shadowOf(app.getSystemService(TelecomManager.class)).getAllOutgoingCalls().isEmpty());
    }
}
