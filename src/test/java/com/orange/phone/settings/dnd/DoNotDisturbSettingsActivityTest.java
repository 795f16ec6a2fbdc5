/*
 * Drives the do not disturb screen as a user would and checks the DoNotDisturbManager singleton
 * behind it. One test turns the mode on, looks for its notification, picks a message from the list
 * screen and feeds that screen's result back to the settings screen. The other test edits the
 * message list, then opens the choice list to see the edits. Rows are tapped by their shown
 * strings through SettingsViews. Each screen that is started is read from the previous activity's
 * shadow and then started with StartTest.
 */
package com.orange.phone.settings.dnd;

import static com.orange.phone.settings.SettingsViews.tap;
import static com.orange.phone.settings.SettingsViews.tapInDialog;
import static com.orange.phone.settings.SettingsViews.typeInDialog;
import static com.orange.phone.settings.SettingsViews.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;

import com.orange.labs.dialler.R;
import com.orange.phone.StartTest;
import com.orange.phone.TestApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.List;

/**
 * Do not disturb: turned on from its screen, with the message sent to callers chosen from the list.
 */
@RunWith(RobolectricTestRunner.class)
public class DoNotDisturbSettingsActivityTest {

    @Test
    public void turnedOnWithAChosenMessage() throws Exception {
        Application app = TestApp.afterFirstUse();
        DoNotDisturbManager manager = DoNotDisturbManager.getInstance(app);
        Activity dnd = StartTest.start(new Intent(app, DoNotDisturbSettingsActivity.class));

        // The activation row is found by its deactivated label, so this tap only works while the
        // mode is off.
        tap(dnd, app.getString(R.string.settings_dnd_activation_deactivated));
        assertTrue(manager.isActivated());
        // Any posted notification whose title extra equals the do not disturb title will do.
        // orElse(null) lets the assertion below fail plainly when no such notification exists.
        Notification notification = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().stream()
                .filter(n -> app.getString(R.string.do_not_disturb_notification_title)
                        .contentEquals(n.extras.getCharSequence(Notification.EXTRA_TITLE)))
                .findFirst().orElse(null);
        assertTrue(notification != null);

        tap(dnd, app.getString(R.string.settings_dnd_reject_with_message));
        // The message list is started for a result, and its intent is kept so the result can be
        // sent back below.
        ShadowActivity.IntentForResult list = shadowOf(dnd).getNextStartedActivityForResult();
        Activity messages = StartTest.start(list.intent);
        String message = app.getResources().getStringArray(R.array.default_dnd_response)[2];
        // Tapping a message both stores it in the manager and finishes the list screen, before any
        // result reaches the settings screen.
        tap(messages, message);
        assertTrue(messages.isFinishing());
        assertEquals(message, manager.getSelectedSms());

        // receiveResult hands the list's result intent to the settings screen. Only after this
        // does the screen show the chosen message and turn reject-without-message off.
        shadowOf(dnd).receiveResult(list.intent, Activity.RESULT_OK, shadowOf(messages).getResultIntent());
        assertFalse(manager.isRejectWithoutMessage());
        assertTrue(texts(dnd).contains(message));
    }

    @Test
    public void messagesAreEditedAndAnEmptiedOneRemoved() throws Exception {
        Application app = TestApp.afterFirstUse();
        String[] defaults = app.getResources().getStringArray(R.array.default_dnd_response);
        Activity dnd = StartTest.start(new Intent(app, DoNotDisturbSettingsActivity.class));
        dnd.findViewById(R.id.dnd_modify_messages).performClick();
        Activity edit = StartTest.start(shadowOf(dnd).getNextStartedActivity());
        // Tapping a message opens a dialog whose field replaces the text. The second message is
        // emptied, which removes it from the list instead of saving it empty.
        tap(edit, defaults[0]);
        typeInDialog("In a meeting until 3 pm");
        tapInDialog("OK");
        tap(edit, defaults[1]);
        typeInDialog("");
        tapInDialog("OK");
        // Nothing is added from an empty new message.
        tap(edit, app.getString(R.string.settings_dnd_my_sms_messages_list_customSMS));
        // OK is pressed with the new-message field left as it is.
        tapInDialog("OK");
        edit.finish();

        // The list to choose from, when calls are rejected with a message.
        tap(dnd, app.getString(R.string.settings_dnd_activation_deactivated));
        tap(dnd, app.getString(R.string.settings_dnd_reject_with_message));
        Activity choose = StartTest.start(shadowOf(dnd).getNextStartedActivityForResult().intent);
        List<String> shown = texts(choose);
        assertTrue(shown.contains("In a meeting until 3 pm"));
        assertFalse(shown.contains(defaults[0]));
        assertFalse(shown.contains(defaults[1]));
        assertTrue(shown.contains(defaults[2]));
        // One default was replaced and one removed, so the list holds one entry fewer than the
        // defaults. For example, three defaults leave two entries.
        assertEquals(defaults.length - 1, DoNotDisturbManager.getInstance(app).getPredefinedResponses().size());
        tap(choose, "In a meeting until 3 pm");
        assertEquals("In a meeting until 3 pm", DoNotDisturbManager.getInstance(app).getSelectedSms());
        // The row is now found by its activated label. Tapping it switches the mode back off.
        tap(dnd, app.getString(R.string.settings_dnd_activation_activated));
    }
}
