package com.orange.phone.calllog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.os.UserManager;
import android.provider.CallLog;
import android.telecom.TelecomManager;

import com.orange.phone.TestApp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowTelecomManager;

import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class MissedCallNotificationTest {

    private Application app;
    private ShadowNotificationManager notifications;

    @Before
    public void setUp() {
        app = TestApp.afterFirstUse();
        CallLogTestProvider.register();
        notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    @Test
    public void telecomBroadcastNotifiesTheNewMissedCalls() throws Exception {
        long now = System.currentTimeMillis();
        CallLogTestProvider.addCall(app, "0612345678", CallLog.Calls.MISSED_TYPE, now - 1000);
        CallLogTestProvider.addCall(app, "0698765432", CallLog.Calls.MISSED_TYPE, now - 2000);
        CallLogTestProvider.addCall(app, "0611111111", CallLog.Calls.INCOMING_TYPE, now - 3000);

        sendMissedCallsBroadcast(new Intent(TelecomManager.ACTION_SHOW_MISSED_CALLS_NOTIFICATION));
        runService();

        Notification notification = awaitNotification();
        assertEquals("2 missed calls", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        String text = notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
        assertTrue(text, text.contains("0612345678") && text.contains("0698765432") && !text.contains("0611111111"));
    }

    @Test
    public void lockedUserGetsTheCountTelecomGives() throws Exception {
        shadowOf((UserManager) app.getSystemService(Context.USER_SERVICE)).setUserUnlocked(false);
        sendMissedCallsBroadcast(new Intent(TelecomManager.ACTION_SHOW_MISSED_CALLS_NOTIFICATION)
                .putExtra(TelecomManager.EXTRA_NOTIFICATION_COUNT, 1)
                .putExtra(TelecomManager.EXTRA_NOTIFICATION_PHONE_NUMBER, "0612345678"));
        runService();

        Notification notification = awaitNotification();
        assertEquals("1 missed call", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        // Before unlock nothing can be done from the notification.
        assertNull(notification.actions);
        assertNull(notification.contentIntent);
    }

    @Test
    public void callBackPlacesTheCallAndMarksItRead() throws Exception {
        long id = CallLogTestProvider.addCall(app, "0612345678", CallLog.Calls.MISSED_TYPE, System.currentTimeMillis());
        CallLogNotificationsService.updateMissedCallNotifications(app);
        runService();
        Notification notification = awaitNotification();
        assertEquals(1, notification.actions.length);

        notification.actions[0].actionIntent.send();
        runService();

        List<ShadowTelecomManager.OutgoingCallRecord> calls =
                shadowOf((TelecomManager) app.getSystemService(Context.TELECOM_SERVICE)).getAllOutgoingCalls();
        assertEquals(1, calls.size());
        assertEquals("0612345678", calls.get(0).address.getSchemeSpecificPart());
        waitFor(() -> isRead(id));
        // The refresh finds no new missed call left and takes the notification away.
        runService();
        waitFor(() -> notifications.getNotification("MissedCallNotifier", 1) == null);
    }

    private boolean isRead(long id) {
        try (Cursor cursor = app.getContentResolver().query(CallLog.Calls.CONTENT_URI, new String[]{CallLog.Calls.IS_READ},
                "_id=" + id, null, null)) {
            return cursor.moveToFirst() && cursor.getInt(0) == 1;
        }
    }

    private void sendMissedCallsBroadcast(Intent intent) {
        app.sendBroadcast(intent.setPackage(app.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Notification awaitNotification() throws InterruptedException {
        waitFor(() -> notifications.getNotification("MissedCallNotifier", 1) != null);
        return notifications.getNotification("MissedCallNotifier", 1);
    }

    /** Runs the notifications service as Android would for the last intent started for it. */
    private void runService() {
        Intent intent = shadowOf(app).getNextStartedService();
        assertNotNull(intent);
        assertEquals(CallLogNotificationsService.class.getName(), intent.getComponent().getClassName());
        Robolectric.buildService(CallLogNotificationsService.class, intent).create().get().onHandleIntent(intent);
    }

    /** Lets background work (query handler, async tasks) finish and reach the main thread. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }
}
