package com.orange.phone.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.Cursor;
import android.os.Bundle;

import com.dorbevex.android.internal.DorbeVexCore;
import com.norlenor.NorleNor;
import com.orange.phone.TestApp;
import com.orange.phone.termsandconditions.TermsAndConditionsManager;
import com.orange.phone.themes.activity.ThemesChoiceActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * The app's analytics events reach the marketing SDK, which queues them for its server.
 */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {

    private Application app;

    @Before
    public void setUp() {
        app = TestApp.afterFirstUse();
        // Accepting the terms turns the analytics service on.
        TermsAndConditionsManager.getInstance().acceptTerms(app);
        // The stores outlive a test: the user's choice of another test is undone.
        AnalyticsSettings.getInstance().setAnalyticsEnabledByUser(true);
    }

    @Test
    public void screensReportTheirVisitsToTheSdk() throws Exception {
        int before = sdkLogs().size();
        Robolectric.buildActivity(ThemesChoiceActivity.class).setup().destroy();

        List<String> logs = sdkLogs().subList(before, sdkLogs().size());
        String in = "Activity In : " + ThemesChoiceActivity.class.getName() + ":Choose_theme";
        assertTrue(logs.toString(), logs.stream().anyMatch(log -> log.startsWith(in)));
        assertTrue(logs.toString(), logs.contains("Activity Out : " + ThemesChoiceActivity.class.getName() + " {}"));
    }

    @Test
    public void eventValuesAreCutToTheSdkLimit() throws Exception {
        Bundle extras = new Bundle();
        extras.putString("NAME", new String(new char[300]).replace('\0', 'x'));
        Analytics.getInstance().trackEvent(app, CoreTag.Event.SELECT_THEME, extras);

        List<String> logs = sdkLogs();
        String last = logs.get(logs.size() - 1);
        assertTrue(last, last.startsWith("select_theme "));
        assertEquals(256, new JSONObject(last.substring("select_theme ".length())).getString("NAME").length());
    }

    @Test
    public void nothingReachesTheSdkOnceTheUserTurnedAnalyticsOff() throws Exception {
        AnalyticsSettings.getInstance().setAnalyticsEnabledByUser(false);
        int before = sdkLogs().size();
        Analytics.getInstance().trackEvent(app, CoreTag.Event.SELECT_THEME);
        Robolectric.buildActivity(ThemesChoiceActivity.class).setup();

        assertEquals(before, sdkLogs().size());
    }

    /** The logs of the app that the SDK keeps for its server, as "name details". */
    private static List<String> sdkLogs() throws Exception {
        Field hub = NorleNor.class.getDeclaredField("hub");
        hub.setAccessible(true);
        List<String> logs = new ArrayList<>();
        try (Cursor cursor = ((DorbeVexCore) hub.get(null)).getCampaignManager().getDatabase()
                .query("logs", new String[]{"log_name", "log_details"}, null, null, null, null, "_id")) {
            while (cursor.moveToNext()) {
                // The SDK's own session logs left out.
                if (!cursor.getString(0).startsWith("FALogName")) logs.add(cursor.getString(0) + " " + cursor.getString(1));
            }
        }
        return logs;
    }
}
