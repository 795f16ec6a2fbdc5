/*
 * Robolectric tests of call reminders, from CreateCallReminderActivity through the alarms they
 * schedule to the notification SuggestedCallService posts. A reminder saved for a number is stored
 * through SuggestedCallsDbHelper and scheduled with AlarmManager. Firing its PendingIntent starts
 * the service, which runService then runs by hand, since nothing runs started services in these
 * tests. The tests also cover editing and deleting a reminder, ending it with its end-date intent,
 * and listing reminders in the call settings. setUp clears the SuggestedCallManager and
 * CallReminderManager singletons so each test builds them against its own application.
 */
package com.orange.phone.suggestedcalls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.orange.labs.dialler.R;
import com.orange.phone.StartTest;
import com.orange.phone.TestApp;
import com.orange.phone.database.SuggestedCallsDbHelper;
import com.orange.phone.settings.CallSettingsActivity;
import com.orange.phone.settings.SettingsViews;
import com.orange.phone.sphere.SphereManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CallReminderTest {

    /**
     * Reminders set for OTHER_NUMBER never appear in reminders(), which reads only NUMBER.
     */
    private static final String NUMBER = "0612345678";
    private static final String OTHER_NUMBER = "0698765432";

    private Application app;
    /**
     * Shadow of the app's AlarmManager, read to find and fire the alarms the reminders schedule.
     */
    private ShadowAlarmManager alarms;

    @Before
    public void setUp() {
        app = TestApp.afterFirstUse();
        // The managers are process singletons: drop those a previous test's application made.
        ReflectionHelpers.setStaticField(SuggestedCallManager.class, "instance", null);
        ReflectionHelpers.setStaticField(CallReminderManager.class, "instance", null);
        alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    }

    @Test
    public void reminderIsSavedThenNotifiedWhenItsAlarmGoesOff() throws Exception {
        CreateCallReminderActivity activity = open();
        assertEquals("Remind me to call " + NUMBER, ((TextView) activity.findViewById(R.id.call_reminder_title)).getText().toString());
        activity.description.setText("About the party");
        // The 30-minute preset: the start date must come within 1000 ms of saved plus 1,800,000
        // ms.
        activity.findViewById(R.id.call_reminder_30m_button).performClick();
        long saved = System.currentTimeMillis();
        activity.findViewById(R.id.call_reminder_save).performClick();
        assertTrue(activity.isFinishing());

        CallReminder reminder = reminders().get(0);
        assertEquals("About the party", reminder.why);
        // A saved reminder stays hidden until its alarm fires; after the alarm it is no longer
        // hidden.
        assertTrue(reminder.hidden);
        assertEquals(saved + 30 * 60 * 1000, reminder.startDate, 1000);
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        // The next alarm triggers at the reminder's start date.
        assertEquals(reminder.startDate, alarm.triggerAtTime);

        // Sending the alarm's PendingIntent queues the service intent that runService then runs.
        alarm.operation.send();
        runService();
        // The notification is polled for, because it may be posted after the service returns.
        Notification notification = awaitNotification(reminder);
        assertTrue(notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString().contains(NUMBER));
        assertEquals("About the party", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertTrue(!reminders().get(0).hidden);

        // Swiping the notification away asks the service to update the badge.
        notification.deleteIntent.send();
        assertEquals("com.orange.phone.suggestedcalls.update_badge", runService().getAction());
    }

    @Test
    public void reminderIsEditedThenDeleted() throws Exception {
        CreateCallReminderActivity activity = open();
        activity.findViewById(R.id.call_reminder_save).performClick();
        // One save schedules two alarms; deleting the reminder cancels both.
        assertEquals(2, alarms.getScheduledAlarms().size());

        // Opening again for the same number edits the saved reminder: modification title, date
        // option checked, delete button shown.
        activity = open();
        assertEquals(app.getString(R.string.call_reminder_modification_screen_title), activity.getTitle().toString());
        assertTrue(activity.dateRadioButton.isChecked());
        View delete = activity.findViewById(R.id.call_reminder_delete);
        assertEquals(View.VISIBLE, delete.getVisibility());
        delete.performClick();

        assertTrue(reminders().isEmpty());
        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }

    @Test
    public void reminderEndsWithItsEndAlarm() throws Exception {
        open().findViewById(R.id.call_reminder_save).performClick();
        CallReminder reminder = reminders().get(0);
        // The end-date intent names the reminder by its rowId; the service removes it, and waitFor
        // polls until the removal shows.
        Intent end = new Intent("com.orange.phone.suggestedcalls.enddate").setPackage(app.getPackageName())
                .putExtra("suggested_call_id", reminder.rowId);
        Robolectric.buildService(SuggestedCallService.class, end).create().startCommand(0, 1);
        TestApp.waitFor(() -> reminders().isEmpty());
        assertTrue(reminders().isEmpty());
    }

    /** The call settings list the upcoming reminders, the soonest first, whatever order they were set in. */
    @Test
    public void remindersAreListedSoonestFirst() throws Exception {
        CreateCallReminderActivity activity = open();
        // NUMBER is set for one hour and OTHER_NUMBER, set second, for five minutes, so
        // OTHER_NUMBER is due first and must be listed first.
        activity.findViewById(R.id.call_reminder_1h_button).performClick();
        activity.findViewById(R.id.call_reminder_save).performClick();
        activity = open(OTHER_NUMBER);
        activity.findViewById(R.id.call_reminder_5m_button).performClick();
        activity.findViewById(R.id.call_reminder_save).performClick();

        Activity calls = StartTest.start(new Intent(app, CallSettingsActivity.class));
        SettingsViews.tap(calls, app.getString(R.string.settings_callReminders_title));
        // Tapping the reminders entry starts the list activity, which is started here to read its
        // texts.
        List<String> shown = SettingsViews.texts(StartTest.start(shadowOf(calls).getNextStartedActivity()));
        // OTHER_NUMBER must be shown and come before NUMBER; the shown texts are the failure
        // message.
        assertTrue(shown.toString(), shown.indexOf(OTHER_NUMBER) >= 0 && shown.indexOf(OTHER_NUMBER) < shown.indexOf(NUMBER));
    }

    private CreateCallReminderActivity open() {
        return open(NUMBER);
    }

    private CreateCallReminderActivity open(String number) {
        Intent intent = new Intent(app, CreateCallReminderActivity.class).putExtra("EXTRA_PHONE_NUMBER", number);
        return Robolectric.buildActivity(CreateCallReminderActivity.class, intent).setup().get();
    }

    @SuppressWarnings("unchecked")
    private List<CallReminder> reminders() {
        // Only the reminders for NUMBER in the current sphere.
        return SuggestedCallsDbHelper.getCallsForNumber(app, NUMBER, SphereManager.getInstance().getCurrentSphere().getId2());
    }

    /** Runs the suggested-call service for the last intent started for it, as Android would. */
    private Intent runService() {
        Intent intent = shadowOf(app).getNextStartedService();
        // The queued intent must target SuggestedCallService, either by its explicit component or,
        // for an implicit intent, by resolving it through the package manager.
        assertEquals(SuggestedCallService.class.getName(), intent.getComponent() != null
                ? intent.getComponent().getClassName()
                : app.getPackageManager().resolveService(intent, 0).serviceInfo.name);
        // Creates the service and delivers the intent with flags 0 and start id 1.
        Robolectric.buildService(SuggestedCallService.class, intent).create().startCommand(0, 1);
        return intent;
    }

    private Notification awaitNotification(CallReminder reminder) throws InterruptedException {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = null;
        // Up to 300 rounds of 10 ms, about 3 s, idling the main looper each time; the notification
        // is looked up by tag "CallReminderManager" and id rowId + 1.
        for (int i = 0; i < 300 && notification == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
            notification = shadowOf(manager).getNotification("CallReminderManager", (int) reminder.rowId + 1);
        }
        assertNotNull(notification);
        return notification;
    }
}
