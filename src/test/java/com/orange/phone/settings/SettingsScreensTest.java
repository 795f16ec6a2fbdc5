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
import android.telecom.TelecomManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import com.orange.labs.dialler.R;
import com.orange.phone.StartTest;
import com.orange.phone.TestApp;
import com.orange.phone.dialpad.DialpadActivity;
import com.orange.phone.multiservice.MultiserviceSettings;
import com.orange.phone.settings.about.AboutActivity;
import com.orange.phone.settings.about.LegalNoticesActivity;
import com.orange.phone.settings.helpAndFeedback.ContactUsActivity;
import com.orange.phone.settings.helpAndFeedback.DialerHelpActivity;
import com.orange.phone.settings.helpAndFeedback.FaqActivity;
import com.orange.phone.settings.multiservice.MultiServiceConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * Each settings screen opens from its row and shows its title and rows.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1400dp")
public class SettingsScreensTest {

    private Application app;

    @Before
    public void setUp() {
        app = TestApp.afterFirstUse();
        // The app is the default phone app, which brings the call blocking screen.
        shadowOf(app.getSystemService(TelecomManager.class)).setDefaultDialerPackage(app.getPackageName());
    }

    @Test
    public void settingsRowsOpenTheirScreens() throws Exception {
        Activity settings = StartTest.start(new Intent(app, DialerSettingsActivity.class));
        assertEquals(app.getString(R.string.mainNav_settings_menuOptions), settings.getTitle());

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
                com.orange.phone.settings.widget.OD_FragmentPreferenceActivity.class, R.string.settingsSound_keypad_tones);
    }

    @Test
    public void helpRowsOpenFaqContactUsShareAndAbout() throws Exception {
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        Activity help = StartTest.start(new Intent(app, DialerHelpActivity.class));
        assertEquals(app.getString(R.string.mainNav_helpAndFeedback_menuOptions), help.getTitle());

        // The FAQ is the server's page, in the app's web view.
        Activity faq = assertOpens(help, R.string.helpAndFeedback_assistance_title, FaqActivity.class, R.string.helpAndFeedback_assistance_title);
        assertEquals("https://" + MultiserviceSettings.getInstance().getServerAddress() + "/faq",
                shadowOf((WebView) faq.findViewById(R.id.faq_webview)).getLastLoadedUrl());

        Activity contactUs = assertOpens(help, R.string.helpAndFeedback_contact_us_title, ContactUsActivity.class,
                R.string.helpAndFeedback_contact_us_crashes);
        tap(contactUs, app.getString(R.string.helpAndFeedback_contact_us_crashes));
        tap(contactUs, app.getString(R.string.contact_us_continue));
        Intent mail = shadowOf(contactUs).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals(app.getString(R.string.support_email_address), mail.getData().getSchemeSpecificPart());
        assertEquals(app.getString(R.string.helpAndFeedback_contact_us_title) + " - "
                + app.getString(R.string.helpAndFeedback_contact_us_crashes), mail.getStringExtra(Intent.EXTRA_SUBJECT));

        String appName = app.getString(R.string.app_alternative_name);
        tap(help, app.getString(R.string.share_title, appName));
        Intent chooser = shadowOf(help).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains(appName));

        Activity about = assertOpens(help, app.getString(R.string.helpAndFeedback_about_title, appName), AboutActivity.class,
                app.getString(R.string.helpAndFeedback_about_legal_notices));
        Activity legal = assertOpens(about, app.getString(R.string.helpAndFeedback_about_legal_notices), LegalNoticesActivity.class,
                app.getString(R.string.copyright_google_title));
        // The four licences of the app, then those the companion receivers add, after the header.
        assertTrue(((ListView) legal.findViewById(R.id.legal_copyright_list)).getCount() >= 5);
    }

    @Test
    public void secretMenuOpensFromItsDialpadCode() throws Exception {
        Activity dialpad = StartTest.start(new Intent(app, DialpadActivity.class));
        ((EditText) dialpad.findViewById(R.id.digits)).setText("**##54266233##**");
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
        return assertOpens(from, app.getString(rowTextRes), screen, app.getString(shownTextRes));
    }

    /** Taps the row, checks the screen it starts and starts it as Android does. */
    private Activity assertOpens(Activity from, String rowText, Class<? extends Activity> screen, String shownText) throws Exception {
        tap(from, rowText);
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        Activity opened = StartTest.start(next);
        assertTrue(shownText + " not in " + texts(opened), texts(opened).contains(shownText));
        return opened;
    }
}
