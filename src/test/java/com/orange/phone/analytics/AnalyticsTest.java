/*
 * Checks that the app's analytics calls show up as requests on the SDK test server set up by
 * SdkServerApplication. setUp first accepts the terms and turns the user's analytics switch back
 * on, because those stores keep their values from one test to the next. Each test then does
 * something that triggers analytics: it drives a screen's lifecycle, calls trackEvent or calls
 * trackAttribute. It then blocks in SdkServerApplication.await until a matching request arrives.
 * serverLogs turns every /api/logs request received into "name details" strings, using logs to
 * parse each request body.
 */
package com.orange.phone.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Bundle;

import com.norlenor.SdkServerApplication;
import com.norlenor.server.SdkServer;
import com.orange.phone.TestApp;
import com.orange.phone.termsandconditions.TermsAndConditionsManager;
import com.orange.phone.themes.activity.ThemesChoiceActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

/**
 * The app's analytics events and attributes reach the marketing SDK's server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = SdkServerApplication.class)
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
    public void screensReportTheirVisitsToTheServer() throws Exception {
        // setup takes the screen through create and resume, and destroy takes it through pause and
        // destroy. One run should therefore send both an in record and an out record.
        Robolectric.buildActivity(ThemesChoiceActivity.class).setup().destroy();

        // The test waits for the out record because destroy comes after setup. Once the out record
        // is there, the in record sent before it should be there too.
        String out = "Activity Out : " + ThemesChoiceActivity.class.getName();
        List<String> logs = serverLogs(out);
        // The in record carries the screen's name after a colon, so it is matched by prefix rather
        // than by equality.
        String in = "Activity In : " + ThemesChoiceActivity.class.getName() + ":Choose_theme";
        assertTrue(logs.toString(), logs.stream().anyMatch(log -> log.startsWith(in)));
        assertTrue(logs.toString(), logs.stream().anyMatch(log -> log.startsWith(out)));
    }

    @Test
    public void eventValuesAreCutToTheSdkLimit() throws Exception {
        Bundle extras = new Bundle();
        // new char[300] holds 300 NUL characters, and replace turns each one into 'x'. The result
        // is a 300-character value, which is longer than the limit checked below.
        extras.putString("NAME", new String(new char[300]).replace('\0', 'x'));
        Analytics.getInstance().trackEvent(app, CoreTag.Event.SELECT_THEME, extras);

        // The trailing space stops longer event names that begin with select_theme from matching.
        // get() cannot fail here, because serverLogs has already waited for such a log.
        String log = serverLogs("select_theme ").stream().filter(l -> l.startsWith("select_theme ")).findFirst().get();
        // The details after the name are JSON, and the 300-character value must arrive cut to 256
        // characters.
        assertEquals(256, new JSONObject(log.substring("select_theme ".length())).getString("NAME").length());
    }

    @Test
    public void nothingReachesTheServerWhileTheUserTurnedAnalyticsOff() throws Exception {
        // While the switch is off, the test fires both an explicit event and a screen visit, so
        // both paths are covered.
        AnalyticsSettings.getInstance().setAnalyticsEnabledByUser(false);
        Analytics.getInstance().trackEvent(app, CoreTag.Event.SELECT_THEME);
        Robolectric.buildActivity(ThemesChoiceActivity.class).setup().destroy();
        // Turned on again: the next event is the first one the server gets.
        AnalyticsSettings.getInstance().setAnalyticsEnabledByUser(true);
        Bundle extras = new Bundle();
        extras.putString("NAME", "after");
        Analytics.getInstance().trackEvent(app, CoreTag.Event.SELECT_THEME, extras);

        // Only select_theme events and visits to this screen are kept; other logs from the app are
        // ignored. Expecting exactly one entry proves the earlier event and visit were dropped,
        // not just delayed, because await returns as soon as the "after" event arrives.
        List<String> logs = serverLogs("select_theme ").stream()
                .filter(log -> log.startsWith("select_theme") || log.contains("ThemesChoiceActivity")).collect(Collectors.toList());
        assertEquals(List.of("select_theme {\"NAME\":\"after\"}"), logs);
    }

    @Test
    public void attributesReachTheServer() throws Exception {
        Analytics.getInstance().trackAttribute(app, CoreTag.Attribute.FLOATING_CALL_BUTTON_STATE, true);

        // The predicate accepts any request, so the first request on the attribute path is the one
        // checked.
        SdkServer.Request request = SdkServerApplication.await("/api/attribute_values", r -> true);
        assertNotNull(request);
        // The SDK's own host for attributes, under its domain.
        assertTrue(request.uri.toString(), request.uri.getHost().startsWith("sor-"));
        // Only the first entry of customer_attribute_values is checked, because a single attribute
        // was tracked.
        JSONObject attribute = request.json().getJSONArray("customer_attribute_values").getJSONObject(0);
        assertEquals("floating_call_button_toggle_settings_state", attribute.getString("attribute_key"));
        assertEquals(true, attribute.get("attribute_value"));
    }

    /** The app's logs that reached the SDK's server, as "name details", once one starting with last did. */
    private static List<String> serverLogs(String last) throws Exception {
        // If nothing arrived, await's result is null, and the assertion then fails with the
        // awaited prefix as its message.
        assertNotNull(last, SdkServerApplication.await("/api/logs", request -> logs(request).stream().anyMatch(log -> log.startsWith(last))));
        List<String> logs = new ArrayList<>();
        // Logs are collected from every request on /api/logs, not only the one that matched,
        // because the app's records may be split across several uploads.
        for (SdkServer.Request request : SdkServerApplication.server.received("/api/logs")) {
            logs.addAll(logs(request));
        }
        return logs;
    }

    private static List<String> logs(SdkServer.Request request) {
        List<String> logs = new ArrayList<>();
        // Every logs request is expected to carry a sessions array, and each session a logs array;
        // if one is missing, length() fails on null.
        JSONArray sessions = request.json().optJSONArray("sessions");
        for (int i = 0; i < sessions.length(); i++) {
            JSONArray sessionLogs = sessions.optJSONObject(i).optJSONArray("logs");
            for (int j = 0; j < sessionLogs.length(); j++) {
                // Details are joined as text, so a JSONObject prints compactly (for example
                // {"NAME":"after"}) and missing details print as null.
                JSONObject log = sessionLogs.optJSONObject(j);
                // The SDK's own session logs left out.
                if (!log.optString("logName").startsWith("FALogName")) logs.add(log.optString("logName") + " " + log.opt("logDetails"));
            }
        }
        return logs;
    }
}
