package com.norlenor;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;

import com.dorbevex.android.internal.activities.DialogActivity;
import com.orange.phone.DialtactsActivity;
import com.orange.phone.StartTest;
import com.orange.phone.TestApp;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * An in-app campaign that the SDK's server serves opens its screen over the app's screen. The SDK
 * watches the screens of the app that started it, this test's: a class of its own.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = SdkServerApplication.class)
public class InAppCampaignTest {

    @Test
    public void campaignOfTheServerOpensItsScreenOverTheApp() throws Exception {
        long now = System.currentTimeMillis() / 1000;
        SdkServerApplication.server.putCampaign(new JSONObject().put("identifier", "welcome").put("type", "classic")
                .put("name", "Welcome").put("start_date", now - 3600).put("end_date", now + 3600)
                .put("contents", new JSONObject().put("message_title", "Welcome").put("message_contents", "Try the new dialpad")
                        .put("dismiss_btn", "Later").put("buttons", new JSONArray())));
        Application app = TestApp.afterFirstUse();
        StartTest.start(new Intent(app, DialtactsActivity.class));

        Intent intent = SdkServerApplication.await(() -> {
            Intent started = shadowOf(app).getNextStartedActivity();
            return started != null && started.getComponent() != null
                    && started.getComponent().getClassName().equals(DialogActivity.class.getName()) ? started : null;
        });
        assertNotNull(intent);
        Robolectric.buildActivity(DialogActivity.class, intent).setup();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        List<String> texts = TestApp.texts(dialog.getWindow().getDecorView(), new ArrayList<>());
        assertTrue(texts.toString(), texts.containsAll(List.of("Welcome", "Try the new dialpad")));
    }
}
