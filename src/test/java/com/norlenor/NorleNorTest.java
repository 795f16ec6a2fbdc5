package com.norlenor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import com.dorbevex.android.internal.activities.DeviceIdActivity;
import com.dorbevex.android.internal.activities.InAppUrlActivity;
import com.google.firebase.messaging.RemoteMessage;
import com.norlenor.server.SdkServer;
import com.orange.phone.analytics.OrangeDiallerFirebaseMessagingService;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

/**
 * The marketing SDK's jobs against its server, the SDK started by the app: GDPR requests, the
 * push token and push messages of the app's messaging service, the device-id screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = SdkServerApplication.class)
public class NorleNorTest {

    private final Application app = ApplicationProvider.getApplicationContext();

    @Test
    public void gdprRequestReachesTheServer() throws Exception {
        NorleNor.GDPR.requestToAccessMyData();

        SdkServer.Request request = SdkServerApplication.await("/api/gdpr/collect", r -> true);
        assertNotNull(request);
        assertEquals(NorleNor.getDeviceId(), request.json().getString("deviceId"));
        assertEquals(app.getPackageName(), request.json().getString("packageName"));
    }

    @Test
    public void pushTokenOfTheMessagingServiceReachesTheServer() throws Exception {
        Robolectric.buildService(OrangeDiallerFirebaseMessagingService.class).create().get().onNewToken("push-token-1");

        SdkServer.Request request = SdkServerApplication.await("/api/notification", r -> true);
        assertNotNull(request);
        assertEquals("push-token-1", request.json().getString("deviceToken"));
    }

    @Test
    public void pushMessageShowsItsNotificationAndAMalformedOneIsIgnored() throws Exception {
        OrangeDiallerFirebaseMessagingService service = Robolectric.buildService(OrangeDiallerFirebaseMessagingService.class).create().get();
        String payload = new JSONObject().put("aps", new JSONObject().put("title", "Calls abroad").put("alert", "Half price this week")
                .put("other", new JSONObject().put("FA", new JSONObject().put("i", "push-1")))).toString();
        service.onMessageReceived(new RemoteMessage.Builder("sdk").addData("message", payload).build());
        service.onMessageReceived(new RemoteMessage.Builder("sdk").addData("message", "{\"aps\":{\"title\":").build());

        List<Notification> shown = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications();
        assertEquals(1, shown.size());
        assertEquals("Calls abroad", shown.get(0).extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Half price this week", shown.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // Android 12 and later refuse a pending intent that does not say whether it is mutable.
        assertTrue(shadowOf(shown.get(0).contentIntent).isImmutable());
        // The SDK tells its server which message arrived.
        assertNotNull(SdkServerApplication.await("/api/logs", r -> new String(r.body).contains("\"logDetails\":\"push-1\"")));
    }

    /** The screen of a campaign that the SDK no longer holds stays empty: back closes it. */
    @Test
    public void inAppScreenOfAMissingCampaignClosesOnBack() {
        InAppUrlActivity screen = Robolectric.buildActivity(InAppUrlActivity.class,
                new Intent(app, InAppUrlActivity.class).putExtra("com.dorbevex.internal.CAMPAIGN_ID", "gone")).setup().get();
        screen.onBackPressed();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void deviceIdScreenRegistersTheDeviceWithTheServer() throws Exception {
        // The registration token comes with the link that opens the screen.
        DeviceIdActivity screen = Robolectric.buildActivity(DeviceIdActivity.class,
                new Intent(app, DeviceIdActivity.class).setData(Uri.parse("dialler://TOKEN42@device-id"))).setup().get();
        View root = screen.getWindow().getDecorView();
        view(root, "Register my device Id").performClick();

        SdkServer.Request request = SdkServerApplication.await("/api/user_test_devices/register_device_id", r -> true);
        assertNotNull(request);
        assertEquals("api." + SdkServer.DOMAIN, request.uri.getHost());
        assertEquals("TOKEN42", request.json().getJSONObject("user_test_device").getString("token"));
        assertNotNull(SdkServerApplication.await(() -> view(root, "Your device is successfully registered !")));
    }

    /** The first text view that shows the text. */
    private static TextView view(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
            return (TextView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            TextView found = view(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
