package com.orange.incallui;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.telecom.Call;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.orange.phone.TestApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InCallServiceImplTest {

    @Test
    public void incomingCallShowsTheScreen() throws Exception {
        Application app = TestApp.afterFirstUse();
        Telecom telecom = new Telecom(new Intent("android.telecom.InCallService"));
        telecom.add(Telecom.call("c1", Call.STATE_RINGING, "0612345678"));
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        Intent screen = shadowOf(n.fullScreenIntent).getSavedIntent();
        Activity activity = Robolectric.buildActivity(InCallActivity.class, screen).setup().get();
        Telecom.idle();
        dump(activity.getWindow().getDecorView(), "");
        View answer = activity.findViewById(com.orange.labs.dialler.R.id.answer_button);
        Object pad = activity.findViewById(com.orange.labs.dialler.R.id.glow_pad_view);
        System.out.println("answer x=" + answer.getX() + " startX=" + org.robolectric.util.ReflectionHelpers.getField(pad, "answerStartX") + " mid=" + org.robolectric.util.ReflectionHelpers.getField(pad, "midX") + " w=" + answer.getWidth()+ " shown=" + answer.isShown());
        slide(answer, 2000);
        System.out.println("answer x=" + answer.getX() + " done=" + org.robolectric.util.ReflectionHelpers.getField(pad, "slideCompleted"));
        System.out.println("commands: " + telecom.commands);
    }

    /** The user slides the view by dx. */
    static void slide(View view, float dx) {
        long t = android.os.SystemClock.uptimeMillis();
        float x = view.getX() + 1;
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, 1, 0));
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_MOVE, x + dx, 1, 0));
        Telecom.idle();
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_MOVE, x + dx, 1, 0));
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_UP, x + dx, 1, 0));
        Telecom.idle();
    }

    static void dump(View v, String indent) {
        String id = v.getId() == View.NO_ID ? "" : v.getResources().getResourceEntryName(v.getId());
        System.out.println(indent + v.getClass().getSimpleName() + " " + id + " vis=" + v.getVisibility()
                + (v instanceof TextView ? " '" + ((TextView) v).getText() + "'" : ""));
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                dump(((ViewGroup) v).getChildAt(i), indent + "  ");
            }
        }
    }
}
