/*
 * Tests which single message the banner above the favourites and call history shows, and what
 * tapping it does. Each test sets the state a banner depends on: default dialer, terms version,
 * SIM operator, a received push, or calls made. It then starts the main activity and locates the
 * banner by its id under the pager page of a tab. texts joins the visible texts of a view tree,
 * each followed by '|', so an assertion can match several lines in order. Tests that expect a
 * started activity drain the application's started-activity queue until the expected class or data
 * appears, skipping anything started before it.
 */
package com.orange.phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.os.Bundle;
import android.telecom.TelecomManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.firebase.messaging.RemoteMessage;
import com.orange.labs.dialler.R;
import com.orange.phone.analytics.OrangeDiallerFirebaseMessagingService;
import com.orange.phone.analytics.pushCampaigns.PushNotificationsManager;
import com.orange.phone.dialpad.DialpadActivity;
import com.orange.phone.firstuse.LaunchIconTutorial;
import com.orange.phone.firstuse.LaunchIconTutorialActivity;
import com.orange.phone.settings.DefaultAppProblemManager;
import com.orange.phone.settings.DialerPreferences;
import com.orange.phone.termsandconditions.TermsAndConditionsManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

/**
 * The banner above the favourites and the call history picks one message at a time.
 */
@RunWith(RobolectricTestRunner.class)
public class BannerHelperTest {

    /**
     * JUnit builds a new instance for each test method, so every test gets its own app from
     * afterFirstUse.
     */
    private final Application app = TestApp.afterFirstUse();

    /**
     * Depth-first walk in pre-order: a view is added before its children, and every match is
     * collected into into, which is also returned.
     */
    private static List<ViewGroup> banners(View view, List<ViewGroup> into) {
        if (view.getId() == R.id.bannerId) {
            into.add((ViewGroup) view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            banners(((ViewGroup) view).getChildAt(i), into);
        }
        return into;
    }

    /** The banner of the favourites (0) or of the call history (1). */
    private static ViewGroup banner(Activity main, int tab) {
        ViewPager pager = main.findViewById(R.id.lists_pager);
        // Child index tab of the pager is taken as that tab's page. get(0) throws if that page
        // holds no banner.
        return banners(pager.getChildAt(tab), new ArrayList<>()).get(0);
    }

    private static String texts(View view) {
        StringBuilder texts = new StringBuilder();
        // isShown is false when the view or any ancestor is hidden, so hidden parts of a banner
        // are left out. For example, title "Offers" and message "See them" give "Offers|See
        // them|".
        if (view instanceof TextView && view.isShown()) {
            texts.append(((TextView) view).getText()).append('|');
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return texts.toString();
    }

    private Activity startMain() {
        // setup takes the activity through create, start and resume, and idling then runs what it
        // posted, so the banner has picked its message.
        Activity main = Robolectric.buildActivity(DialtactsActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        return main;
    }

    /** A push message with the link, then the main screen: the banner it shows on the second tab. */
    private ViewGroup pushBanner(String link, String title, String message) {
        Bundle push = new Bundle();
        // The payload puts the link under "dlu" and the title and message as key/value pairs in
        // "c". The values are concatenated into the JSON as given, so they must contain no quote
        // or backslash.
        push.putString("message", "{\"aps\": {\"other\": {\"FA\": {\"dlu\": \"" + link + "\", \"c\": ["
                + "{\"k\": \"title\", \"v\": \"" + title + "\"}, {\"k\": \"message\", \"v\": \"" + message + "\"}]}}}}");
        // The push arrives through the messaging service before the main screen starts, so the
        // banner finds it on first display.
        Robolectric.buildService(OrangeDiallerFirebaseMessagingService.class).create().get()
                .onMessageReceived(new RemoteMessage(push));
        return banner(startMain(), 1);
    }

    @Test
    public void notTheDefaultPhoneAppAsksToBecomeIt() {
        // Another package is the default dialer, so this app is not.
        shadowOf(app.getSystemService(TelecomManager.class)).setDefaultDialerPackage("com.android.dialer");
        ActivityController<DialtactsActivity> controller = Robolectric.buildActivity(DialtactsActivity.class).setup();
        ShadowLooper.idleMainLooper();
        ViewGroup banner = banner(controller.get(), 0);
        // The assertion message is the banner's joined texts, so a failure shows what the banner
        // held instead.
        assertTrue(texts(banner), texts(banner).contains(app.getString(R.string.default_phone_app_banner_text)));
        banner.performClick();
        // Tapping the banner starts an activity for a result; the request code must be 5048 for
        // the result to be routed back.
        ShadowActivity.IntentForResult request = shadowOf(controller.get()).getNextStartedActivityForResult();
        assertEquals(5048, request.requestCode);
        // Refused: the user is pointed to the default apps settings.
        shadowOf(controller.get()).receiveResult(request.intent, Activity.RESULT_CANCELED, null);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void newTermsBannerCanBeDismissedOnceLaterWasChosenTwice() {
        TermsAndConditionsManager terms = TermsAndConditionsManager.getInstance();
        // Terms at accepted version 0, banner not yet dismissed, and "later" chosen twice: the
        // state in which the dismiss control is shown.
        terms.setAcceptedVersion(0);
        terms.setBannerDismissed(false);
        terms.setLaterClickCount(2);
        Activity main = startMain();
        ViewGroup banner = banner(main, 1);
        assertTrue(texts(banner), texts(banner).contains(app.getString(R.string.terms_and_conditions_banner_text)));
        View dismiss = banner.findViewById(R.id.terms_and_conditions_dismiss);
        assertEquals(View.VISIBLE, dismiss.getVisibility());
        dismiss.performClick();
        // Dismissing empties the banner container, and the manager no longer wants it shown.
        assertEquals(0, banner.getChildCount());
        assertFalse(terms.shouldShowBanner(app));
    }

    @Test
    public void operatorOfferBannerDialsItsCode() {
        // The launch icon banner is dismissed so it does not take the single banner slot.
        LaunchIconTutorial.getInstance(app).dismissBanner();
        // The closed flag is keyed by the same operator code, so both must match for the offer to
        // show.
        shadowOf(app.getSystemService(TelephonyManager.class)).setSimOperator("61002");
        DialerPreferences.getInstance().setSewaBannerClosed("61002", false);
        DefaultAppProblemManager calls = DefaultAppProblemManager.getInstance(app);
        // Two calls made while this app was the default phone app.
        calls.incrementCallsMadeFromAppBeingDefault();
        calls.incrementCallsMadeFromAppBeingDefault();
        Activity main = startMain();
        ViewGroup banner = banner(main, 1);
        assertTrue(texts(banner), texts(banner).contains(app.getString(R.string.sewa_banner_title)));
        banner.findViewById(R.id.sewa_header_subscribe_btn).performClick();
        Intent dial = shadowOf(app).getNextStartedActivity();
        // Other activities started before the dialpad are skipped.
        while (!DialpadActivity.class.getName().equals(dial.getComponent().getClassName())) {
            dial = shadowOf(app).getNextStartedActivity();
        }
        // The dialpad receives the offer's code as NUMBER_TO_DIAL. Subscribing also marks the
        // banner closed for this operator, so it does not come back.
        assertEquals(app.getString(R.string.sewa_mali_subscribe_ussd), dial.getStringExtra("NUMBER_TO_DIAL"));
        assertTrue(DialerPreferences.getInstance().isSewaBannerClosed("61002"));
    }

    @Test
    public void pushMessageBannerDiscoverOpensItsLink() {
        ViewGroup banner = pushBanner("dialler://open/settings", "New themes", "Colour your calls");
        // Title and message appear in that order, each followed by '|'.
        assertTrue(texts(banner), texts(banner).contains("New themes|Colour your calls|"));

        banner.findViewById(R.id.pushNotif_discover_btn).performClick();
        Intent link = shadowOf(app).getNextStartedActivity();
        // The app link is recognised by its "settings" extra and must target the main activity
        // itself.
        while (!link.hasExtra("settings")) {
            link = shadowOf(app).getNextStartedActivity();
        }
        assertEquals(DialtactsActivity.class.getName(), link.getComponent().getClassName());
        // Using the discover button consumes the push: the banner empties and no new push remains.
        assertEquals(0, banner.getChildCount());
        assertFalse(PushNotificationsManager.getInstance(app).hasNewPushNotification(app));
    }

    @Test
    public void pushMessageBannerOpensItsWebLinkAsWritten() {
        // A web link with upper-case letters in its path and query, which the assertion expects to
        // be passed on unchanged.
        ViewGroup banner = pushBanner("https://example.com/Offers?Id=A7", "Offers", "See them");

        banner.findViewById(R.id.pushNotif_discover_btn).performClick();
        Intent link = shadowOf(app).getNextStartedActivity();
        // Started intents without https data are skipped.
        while (link.getData() == null || !"https".equals(link.getData().getScheme())) {
            link = shadowOf(app).getNextStartedActivity();
        }
        assertEquals("https://example.com/Offers?Id=A7", link.getDataString());
    }

    @Test
    public void launchIconBannerAfterACallOpensTheTutorialThatAddsTheIcon() {
        // One call made makes the launch icon banner eligible.
        LaunchIconTutorial.getInstance(app).onCallMade();
        Activity main = startMain();
        ViewGroup banner = banner(main, 1);
        assertTrue(texts(banner), texts(banner).contains(app.getString(R.string.launchIconTutorial_text)));

        banner.findViewById(R.id.launchIconTutorial_discover_btn).performClick();
        Intent tutorial = shadowOf(app).getNextStartedActivity();
        while (!LaunchIconTutorialActivity.class.getName().equals(tutorial.getComponent().getClassName())) {
            tutorial = shadowOf(app).getNextStartedActivity();
        }
        // Opening the tutorial alone is enough to stop the banner from showing.
        assertFalse(LaunchIconTutorial.getInstance(app).shouldShowBanner());
        ShortcutManager shortcuts = app.getSystemService(ShortcutManager.class);
        // Pinning is reported as supported before the tutorial screen is built from the intent the
        // banner started.
        shadowOf(shortcuts).setIsRequestPinShortcutSupported(true);
        Activity screen = Robolectric.buildActivity(LaunchIconTutorialActivity.class, tutorial).setup().get();
        screen.findViewById(R.id.launchIconTutorialActivity_create_shortcut_button).performClick();
        // The first pinned shortcut must be labelled with the app name and launch the main
        // activity.
        ShortcutInfo icon = shortcuts.getPinnedShortcuts().get(0);
        assertEquals(app.getString(R.string.app_name), icon.getShortLabel().toString());
        assertEquals(DialtactsActivity.class.getName(), icon.getIntent().getComponent().getClassName());
    }
}
