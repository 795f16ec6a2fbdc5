/*
 * Drives the settings screens under Robolectric the way a user does. Each test starts a screen
 * with StartTest, taps a row by its visible text through SettingsViews.tap, takes the intent that
 * the tap started from the shadow, and starts it to check the next screen. The two assertOpens
 * overloads carry out this tap, check and start cycle, and return the opened activity so a test
 * can go on into deeper screens. setUp gives every test an app that is past first use and is the
 * default phone app. The tall h1400dp screen gives lists room to create more rows as views, and
 * find and texts only see rows that exist as views.
 */
package com.orange.phone.settings;

import static com.orange.phone.settings.SettingsViews.tap;
import static com.orange.phone.settings.SettingsViews.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.telecom.TelecomManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.orange.labs.dialler.R;
import com.orange.phone.DialtactsActivity;
import com.orange.phone.StartTest;
import com.orange.phone.TestApp;
import com.orange.phone.dialpad.DialpadActivity;
import com.orange.phone.multiservice.MultiserviceSettings;
import com.orange.phone.settings.about.AboutActivity;
import com.orange.phone.settings.about.LegalNoticesActivity;
import com.orange.phone.settings.block.BlockedListActivity;
import com.orange.phone.settings.dnd.DoNotDisturbSettingsActivity;
import com.orange.phone.settings.helpAndFeedback.ContactUsActivity;
import com.orange.phone.settings.helpAndFeedback.DialerHelpActivity;
import com.orange.phone.settings.helpAndFeedback.FaqActivity;
import com.orange.phone.settings.multiservice.GenericServiceConfig;
import com.orange.phone.settings.multiservice.MultiServiceConfig;
import com.orange.phone.settings.multiservice.ServiceConfig;
import com.orange.phone.settings.widget.OD_FragmentPreferenceActivity;
import com.orange.phone.termsandconditions.TermsAndConditionsActivity;
import com.orange.phone.trustBadge.TrustBadgeActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Each settings screen opens from its row and shows its title and rows.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1400dp")
public class SettingsScreensTest {

    /**
     * Replaced in setUp before each test. Every string the tests compare is read through it, so
     * the assertions follow the app's own resources.
     */
    private Application app;

    @Before
    public void setUp() {
        app = TestApp.afterFirstUse();
        // The app is the default phone app, which brings the call blocking screen.
        shadowOf(app.getSystemService(TelecomManager.class)).setDefaultDialerPackage(app.getPackageName());
    }

    /**
     * The settings activity stays open while rows are tapped on it, so each later row is tapped on
     * the same screen after earlier ones started others. The call settings screen is kept because
     * its sound row starts the fragment preference activity.
     */
    @Test
    public void settingsRowsOpenTheirScreens() throws Exception {
        Activity settings = StartTest.start(new Intent(app, DialerSettingsActivity.class));
        assertEquals(app.getString(R.string.mainNav_settings_menuOptions), settings.getTitle());

        // The text checked is a row of the new screen, not its title. So the check proves that the
        // screen's content was laid out, not only that the intent named the right class.
        assertOpens(settings, R.string.settings_display_options_title, DisplayOptionsSettingsActivity.class,
                R.string.settings_display_options_sort_and_display_list_by);
        assertOpens(settings, R.string.settings_callBlocking_title, CallBlockingSettingsActivity.class,
                R.string.settingsCallBlocking_blockPrivateCalls_title);
        Activity calls = assertOpens(settings, R.string.settings_callSettings_title, CallSettingsActivity.class,
                R.string.settings_quickResponses_title);
        assertOpens(settings, R.string.settings_moreSettings_title, MoreSettingsActivity.class,
                R.string.settings_accessible_call_screen);
        // The sound settings open in the fragment screen.
        assertOpens(calls, R.string.settings_sounds_and_vibration_title,
                OD_FragmentPreferenceActivity.class, R.string.settingsSound_keypad_tones);
    }

    @Test
    public void helpRowsOpenFaqContactUsShareAndAbout() throws Exception {
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        // Before any screen starts, the active network is set to connected Wi-Fi, so every
        // connectivity check that the help screens make sees the network as up.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        Activity help = StartTest.start(new Intent(app, DialerHelpActivity.class));
        assertEquals(app.getString(R.string.mainNav_helpAndFeedback_menuOptions), help.getTitle());

        // The FAQ is the server's page, in the app's web view.
        Activity faq = assertOpens(help, R.string.helpAndFeedback_assistance_title, FaqActivity.class, R.string.helpAndFeedback_assistance_title);
        // The expected URL is built at run time from the address held in MultiserviceSettings, so
        // the check holds whatever that address is. getLastLoadedUrl is the last URL the web
        // view's shadow recorded.
        assertEquals("https://" + MultiserviceSettings.getInstance().getServerAddress() + "/faq",
                shadowOf((WebView) faq.findViewById(R.id.faq_webview)).getLastLoadedUrl());

        // Choosing the crashes topic and then continuing starts a mail intent. Its subject joins
        // the contact title and the topic with " - ": with a title T and a topic C it reads "T -
        // C".
        Activity contactUs = assertOpens(help, R.string.helpAndFeedback_contact_us_title, ContactUsActivity.class,
                R.string.helpAndFeedback_contact_us_crashes);
        tap(contactUs, app.getString(R.string.helpAndFeedback_contact_us_crashes));
        tap(contactUs, app.getString(R.string.contact_us_continue));
        // getNextStartedActivity returns and removes the next intent this activity started. Here
        // that is the intent from the continue tap.
        Intent mail = shadowOf(contactUs).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        // getSchemeSpecificPart drops the scheme and leaves the recipient, which must equal the
        // support address string.
        assertEquals(app.getString(R.string.support_email_address), mail.getData().getSchemeSpecificPart());
        assertEquals(app.getString(R.string.helpAndFeedback_contact_us_title) + " - "
                + app.getString(R.string.helpAndFeedback_contact_us_crashes), mail.getStringExtra(Intent.EXTRA_SUBJECT));

        String appName = app.getString(R.string.app_alternative_name);
        // The share row's label is formatted with the app name, so the same formatted string is
        // built to find the view.
        tap(help, app.getString(R.string.share_title, appName));
        // Sharing goes through a chooser, whose EXTRA_INTENT holds the ACTION_SEND intent that
        // carries the text.
        Intent chooser = shadowOf(help).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains(appName));

        // From here on the row and screen texts are formatted strings, so the String overload of
        // assertOpens is used.
        Activity about = assertOpens(help, app.getString(R.string.helpAndFeedback_about_title, appName), AboutActivity.class,
                app.getString(R.string.helpAndFeedback_about_legal_notices));
        Activity legal = assertOpens(about, app.getString(R.string.helpAndFeedback_about_legal_notices), LegalNoticesActivity.class,
                app.getString(R.string.copyright_google_title));
        // The four licences of the app, then those the companion receivers add, after the header.
        assertTrue(((ListView) legal.findViewById(R.id.legal_copyright_list)).getCount() >= 5);
    }

    @Test
    public void aboutShowsTheVersionAndOpensItsPages() throws Exception {
        Activity about = StartTest.start(new Intent(app, AboutActivity.class));
        // The version line only has to begin with the formatted version followed by " - ".
        // Whatever follows the dash is not checked.
        assertTrue(((TextView) about.findViewById(R.id.about_version)).getText().toString()
                .startsWith(app.getString(R.string.helpAndFeedback_about_version, AppVersion.getVersionString(app)) + " - "));
        assertOpens(about, app.getString(R.string.about_terms), TermsAndConditionsActivity.class,
                app.getString(R.string.helpAndFeedback_about_terms));
        assertOpens(about, app.getString(R.string.about_trust_badge), TrustBadgeActivity.class,
                app.getString(R.string.otb_title));
        tap(about, app.getString(R.string.about_more_applications));
        // The intent is read from the application's shadow, so this row starts its view intent
        // through the application context, not the activity.
        Intent more = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, more.getAction());
        assertEquals(app.getString(R.string.primezone_url), more.getDataString());
    }

    @Test
    public void contactUsReportsAPictureOfTheDirectory() throws Exception {
        // The reverse directory shows pictures, which the user may report.
        MultiServiceConfig config = MultiServiceConfig.getInstance();
        config.reverseDirectoryService.setState(ServiceConfig.State.ENABLED);
        // The generic service is built on the default shared preferences and put into
        // genericServices under the key CRD, beside the reverse directory service enabled just
        // above. Both are enabled on the shared singleton before the contact screen starts and
        // lists its topics.
        GenericServiceConfig pictures = new GenericServiceConfig(PreferenceManager.getDefaultSharedPreferences(app), "CRD");
        pictures.setState(ServiceConfig.State.ENABLED);
        config.genericServices.put("CRD", pictures);

        Activity contactUs = StartTest.start(new Intent(app, ContactUsActivity.class));
        tap(contactUs, app.getString(R.string.helpAndFeedback_inappropriate_rd_picture));
        tap(contactUs, app.getString(R.string.contact_us_continue));
        Intent mail = shadowOf(contactUs).getNextStartedActivity();
        assertEquals(app.getString(R.string.helpAndFeedback_contact_us_title) + " - "
                + app.getString(R.string.helpAndFeedback_inappropriate_rd_picture), mail.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void secretMenuOpensFromItsDialpadCode() throws Exception {
        Activity dialpad = StartTest.start(new Intent(app, DialpadActivity.class));
        ((EditText) dialpad.findViewById(R.id.digits)).setText("**##54266233##**");
        // The digits are typed straight into the field and the call button is clicked. Instead of
        // placing a call, the dialpad starts SecretMenuActivity, which is then started from that
        // same intent.
        dialpad.findViewById(R.id.dialpad_floating_action_button).performClick();
        Intent next = shadowOf(dialpad).getNextStartedActivity();
        assertEquals(SecretMenuActivity.class.getName(), next.getComponent().getClassName());

        Activity secret = StartTest.start(next);
        assertEquals(app.getString(R.string.secretmenu_title), secret.getTitle());
        tap(secret, app.getString(R.string.secretmenu_multiservice));
        // It shows the state of the online services.
        assertTrue(SettingsViews.dialogTexts().contains(MultiServiceConfig.getInstance().getDebugInfo()));
    }

    private Activity assertOpens(Activity from, int rowTextRes, Class<? extends Activity> screen, int shownTextRes) throws Exception {
        // Resolves both string resources through the app and delegates. Tests that pass resource
        // ids and tests that pass formatted strings share one check this way.
        return assertOpens(from, app.getString(rowTextRes), screen, app.getString(shownTextRes));
    }

    /** Taps the row, checks the screen it starts and starts it as Android does. */
    private Activity assertOpens(Activity from, String rowText, Class<? extends Activity> screen, String shownText) throws Exception {
        tap(from, rowText);
        // The next started intent must name the expected class. If the tap started nothing, next
        // is null and the test stops at getComponent.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        Activity opened = StartTest.start(next);
        // The failure message lists every text on the opened screen, to show what appeared instead
        // of the expected text.
        assertTrue(shownText + " not in " + texts(opened), texts(opened).contains(shownText));
        return opened;
    }

    @Test
    public void mainScreenShortcutExtrasOpenTheirSettingsScreen() throws Exception {
        // A LinkedHashMap keeps insertion order, so the shortcuts reach the same main activity one
        // after another in the order listed. Two extras, overlay and floating_call_btn, lead to
        // the same display options screen.
        Map<String, Class<? extends Activity>> screens = new LinkedHashMap<>();
        screens.put("settings", DialerSettingsActivity.class);
        screens.put("dnd", DoNotDisturbSettingsActivity.class);
        screens.put("ringtones", OD_FragmentPreferenceActivity.class);
        screens.put("overlay", DisplayOptionsSettingsActivity.class);
        screens.put("floating_call_btn", DisplayOptionsSettingsActivity.class);
        screens.put("block_country", BlockedListActivity.class);
        // The main screen is open; the launcher's shortcuts come to it.
        ActivityController<DialtactsActivity> main = Robolectric.buildActivity(DialtactsActivity.class).setup();
        for (Map.Entry<String, Class<? extends Activity>> shortcut : screens.entrySet()) {
            // newIntent delivers the shortcut to the main activity that is already running, with
            // the map key set as a true boolean extra.
            main.newIntent(new Intent(app, DialtactsActivity.class).setAction(Intent.ACTION_VIEW).putExtra(shortcut.getKey(), true));
            Activity screen = main.get();
            // Each screen hands on to the next one as it opens, until the shortcut's own.
            for (int hops = 0; hops < 4 && !shortcut.getValue().isInstance(screen); hops++) {
                Intent next = shadowOf(screen).getNextStartedActivity();
                screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
                        .setup().get();
            }
            assertEquals(shortcut.getKey(), shortcut.getValue(), screen.getClass());
        }
    }
}
