package com.orange.incallui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.os.SystemClock;
import android.telecom.Call;
import android.telecom.CallAudioState;
import android.telecom.DisconnectCause;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.orange.labs.dialler.R;
import com.orange.phone.TestApp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

/**
 * Calls that telecom hands to the in-call service: the call screen and the call notification.
 */
@RunWith(RobolectricTestRunner.class)
public class InCallServiceImplTest {

    private static final String NUMBER = "0612345678";

    private Application app;
    private Telecom telecom;
    private ActivityController<InCallActivity> screen;

    @Before
    public void bind() throws Exception {
        app = TestApp.afterFirstUse();
        telecom = new Telecom();
    }

    @After
    public void unbind() {
        // The screen goes away, then telecom unbinds.
        if (screen != null) {
            screen.pause().stop().destroy();
        }
        telecom.unbind();
    }

    @Test
    public void ringingCallIsAnsweredAndEndedOnTheCallScreen() throws Exception {
        telecom.add(Telecom.call("c1", Call.STATE_RINGING, NUMBER));
        Notification notification = callNotification();
        assertEquals(Notification.CATEGORY_CALL, notification.category);
        assertEquals("Answer", notification.actions[0].title.toString());
        assertEquals("Decline", notification.actions[1].title.toString());

        InCallActivity activity = open(shadowOf(notification.fullScreenIntent).getSavedIntent());
        assertEquals(NUMBER, text(activity, R.id.name));
        assertEquals("Incoming call", text(activity, R.id.callStateLabel));
        slide(activity.findViewById(R.id.answer_button), 1000);
        assertEquals(Arrays.asList("answerCall c1 0"), telecom.commands);

        telecom.update(Telecom.call("c1", Call.STATE_ACTIVE, NUMBER));
        assertTrue(activity.findViewById(R.id.muteButton).isShown());
        assertEquals(null, activity.findViewById(R.id.answer_button));
        for (int button : new int[] {R.id.muteButton, R.id.audioButton, R.id.holdButton, R.id.dialpadButton}) {
            activity.findViewById(button).performClick();
            Telecom.idle();
        }
        press(activity.findViewById(R.id.dialpad_key_five));
        assertEquals("5", text(activity, R.id.incall_dialpad_digits));
        activity.findViewById(R.id.dialpadButton).performClick();
        activity.findViewById(R.id.floating_end_call_action_button).performClick();
        assertEquals(Arrays.asList("answerCall c1 0", "mute true", "setAudioRoute " + CallAudioState.ROUTE_SPEAKER + " null",
                "holdCall c1", "playDtmfTone c1 5", "stopDtmfTone c1", "disconnectCall c1"), telecom.commands);

        telecom.update(Telecom.call("c1", Call.STATE_DISCONNECTED, NUMBER)
                .setDisconnectCause(new DisconnectCause(DisconnectCause.LOCAL)));
        assertEquals("Call ended", text(activity, R.id.callStateLabel));
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        assertTrue(activity.isFinishing());
        assertEquals(0, shadowOf(app.getSystemService(NotificationManager.class)).size());
    }

    @Test
    public void ringingCallIsDeclinedFromItsNotificationOrWithAMessage() throws Exception {
        telecom.add(Telecom.call("c1", Call.STATE_RINGING, NUMBER));
        InCallActivity activity = open(shadowOf(callNotification().fullScreenIntent).getSavedIntent());
        ListView messages = activity.findViewById(R.id.reject_message_list);
        messages.performItemClick(messages.getChildAt(1), 1, 0);
        deliver(callNotification().actions[1].actionIntent);
        assertEquals(Arrays.asList("rejectCall c1 true " + messages.getItemAtPosition(1), "rejectCall c1 false null"),
                telecom.commands);
    }

    @Test
    public void outgoingCallsAreMergedOnTheCallScreen() throws Exception {
        telecom.add(Telecom.call("c1", Call.STATE_DIALING, NUMBER));
        InCallActivity activity = open(shadowOf(app).getNextStartedActivity());
        assertEquals(NUMBER, text(activity, R.id.name));
        assertEquals("Dialing", text(activity, R.id.callStateLabel));
        telecom.update(Telecom.call("c1", Call.STATE_ACTIVE, NUMBER));
        // A second call: the first one is held, the second one answers.
        telecom.add(Telecom.call("c2", Call.STATE_DIALING, "0698765432"));
        telecom.update(Telecom.call("c1", Call.STATE_HOLDING, NUMBER, "c2"));
        telecom.update(Telecom.call("c2", Call.STATE_ACTIVE, "0698765432", "c1"));
        assertEquals("0698765432", text(activity, R.id.name));
        assertEquals(NUMBER, text(activity, R.id.secondaryCallName));
        activity.findViewById(R.id.merge_to_conference_button).performClick();
        assertEquals(Arrays.asList("conference c2 c1"), telecom.commands);
    }

    @Test
    public void ongoingCallIsMutedAndHungUpFromItsNotification() throws Exception {
        telecom.add(Telecom.call("c1", Call.STATE_ACTIVE, NUMBER));
        Notification notification = callNotification();
        assertEquals(NUMBER, notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Mute", notification.actions[1].title.toString());
        deliver(notification.actions[1].actionIntent);
        telecom.audio(true, CallAudioState.ROUTE_EARPIECE);
        assertEquals("Unmute", callNotification().actions[1].title.toString());
        deliver(callNotification().actions[0].actionIntent);
        assertEquals(Arrays.asList("mute true", "disconnectCall c1"), telecom.commands);
    }

    static Notification callNotification() {
        NotificationManager manager = androidx.test.core.app.ApplicationProvider.<Application>getApplicationContext().getSystemService(NotificationManager.class);
        return shadowOf(manager).getAllNotifications().get(0);
    }

    /** The system hands the intent of the notification's action to its receiver. */
    private void deliver(PendingIntent action) throws Exception {
        Intent intent = shadowOf(action).getSavedIntent();
        ((BroadcastReceiver) Class.forName(intent.getComponent().getClassName()).newInstance()).onReceive(app, intent);
        Telecom.idle();
    }

    private InCallActivity open(Intent intent) {
        screen = Robolectric.buildActivity(InCallActivity.class, intent).setup();
        Telecom.idle();
        return screen.get();
    }

    private static String text(InCallActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The user presses the key and lets it go. */
    private static void press(View key) {
        long t = SystemClock.uptimeMillis();
        key.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        key.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1, 1, 0));
        Telecom.idle();
    }

    /** The user slides the view by dx, and lets it go. */
    private static void slide(View view, float dx) {
        long t = SystemClock.uptimeMillis();
        float x = view.getX() + 1;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 1, 0));
        for (int i = 0; i < 2; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x + dx, 1, 0));
            Telecom.idle();
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x + dx, 1, 0));
        Telecom.idle();
    }
}
