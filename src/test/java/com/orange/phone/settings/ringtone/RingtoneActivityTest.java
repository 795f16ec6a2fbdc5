/*
 * Opens the ringtone screen and checks that its see-list control starts the system ringtone picker
 * for a result. It then feeds a chosen content URI back as the picker's result. Finally it reads
 * the phone's default ringtone to confirm that the screen stored that URI.
 */
package com.orange.phone.settings.ringtone;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;

import com.orange.labs.dialler.R;
import com.orange.phone.StartTest;
import com.orange.phone.TestApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/**
 * A ringtone picked from the phone's list becomes the phone's ringtone.
 */
@RunWith(RobolectricTestRunner.class)
public class RingtoneActivityTest {

    @Test
    public void thePickedRingtoneBecomesTheDefault() throws Exception {
        Application app = TestApp.afterFirstUse();
        Activity screen = StartTest.start(new Intent(app, RingtoneActivity.class));
        screen.findViewById(R.id.soundSettingsSeeList).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(RingtoneManager.ACTION_RINGTONE_PICKER, picker.intent.getAction());

        // The URI only has to come back unchanged as the default ringtone.
        Uri picked = Uri.parse("content://media/internal/audio/media/12");
        // The result is matched to its request by the intent, so the intent the screen started is
        // the one passed back.
        shadowOf(screen).receiveResult(picker.intent, Activity.RESULT_OK,
                new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, picked));
        assertEquals(picked, RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_RINGTONE));
    }
}
