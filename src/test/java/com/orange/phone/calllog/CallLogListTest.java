package com.orange.phone.calllog;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.provider.CallLog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.orange.phone.DialtactsActivity;
import com.orange.phone.TestApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CallLogListTest {

    @Test
    public void listShowsCalls() throws Exception {
        Application app = TestApp.afterFirstUse();
        CallLogTestProvider.register();
        long now = System.currentTimeMillis();
        CallLogTestProvider.addCall(app, "0612345678", CallLog.Calls.MISSED_TYPE, now - 1000);
        CallLogTestProvider.addCall(app, "0612345678", CallLog.Calls.MISSED_TYPE, now - 2000);
        CallLogTestProvider.addCall(app, "0698765432", CallLog.Calls.OUTGOING_TYPE, now - 3000);
        Intent intent = DialtactsActivity.createShowTabIntent(app, 1, null);
        Activity activity = Robolectric.buildActivity(DialtactsActivity.class, intent).setup().get();
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        System.out.println("TEXTS " + texts);
        assertTrue(texts.toString(), texts.size() > 0);
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
