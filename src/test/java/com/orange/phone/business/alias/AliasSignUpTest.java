/*
 * Drives the second-number sign-up screens against the alias servers built in a fresh temporary
 * folder for each test and stopped after it. Each test starts from an app that is past its first
 * use and has a SIM. The number screen rejects input with letters and only lets a code through
 * once it matches the one sent to the mobile. An unpaid user then gets a dialog saying the offer
 * is not active, while a full sign-up ends on a welcome screen and turns the landline into the
 * enabled alias number.
 */
package com.orange.phone.business.alias;

import static com.orange.phone.business.alias.AliasServers.LANDLINE;
import static com.orange.phone.business.alias.AliasServers.MOBILE;
import static com.orange.phone.business.alias.AliasServers.validate;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.orange.labs.dialler.R;
import com.orange.phone.TestApp;
import com.orange.phone.business.alias.activity.AliasPresentationServiceActivity;
import com.orange.phone.business.alias.handle.AliasPhoneAccount;
import com.orange.phone.business.alias.provider.AliasProvider;
import com.orange.phone.multiservice.MultiserviceSettings;
import com.orange.phone.resources.StringResourceIds;
import com.orange.phone.widget.TextInputLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * Sign-up to the second number from its presentation screen, against the alias server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AliasServers.Telecom.class)
public class AliasSignUpTest {

    /**
     * A new empty folder per test, so each test's servers start with no state left by another
     * test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private Application app;
    private AliasServers servers;

    @Before
    public void setUp() throws Exception {
        // The app state is set before the servers are built, and the servers are built from this
        // application.
        app = TestApp.afterFirstUse();
        TestApp.withSim();
        servers = new AliasServers(app, folder.getRoot());
    }

    @After
    public void tearDown() {
        // Runs even when a test fails, so one test's servers never outlive it.
        servers.stop();
    }

    /** The presentation's support link opens the support page for the multiservice server. */
    @Test
    public void supportLinkOpensTheSupportPage() {
        Robolectric.buildActivity(AliasPresentationServiceActivity.class).setup().get()
                .findViewById(R.id.supportLink).performClick();
        Intent page = shadowOf(app).getNextStartedActivity();
        // Other activities may be started before the browser page; skip them until the first view
        // intent, which is the support page.
        while (!Intent.ACTION_VIEW.equals(page.getAction())) {
            page = shadowOf(app).getNextStartedActivity();
        }
        MultiserviceSettings settings = MultiserviceSettings.getInstance();
        // The expected link is the support URL resource with the multiservice prefix and server
        // address put in its placeholder.
        assertEquals(app.getString(R.string.business_support_url, settings.getUrlPrefix() + settings.getServerAddress()),
                page.getDataString());
    }

    @Test
    public void unpaidUserIsToldTheOfferIsNotActive() {
        Activity numberScreen = servers.openNumberScreen();
        TextInputLayout number = numberScreen.findViewById(R.id.numberInput);
        // "06ab" holds letters, so the helper shows the invalid-characters error and submit stays
        // disabled.
        number.setText("06ab");
        TextView helper = number.findViewById(R.id.helperText);
        assertTrue(helper.isShown());
        assertEquals(numberScreen.getString(StringResourceIds.invalidNumberCharactersError), helper.getText().toString());
        assertFalse(numberScreen.findViewById(R.id.submitButton).isEnabled());

        Activity code = servers.submitMobile(numberScreen);
        String sent = servers.alias.sentCode(MOBILE);
        // Picks a code that surely differs from the one sent: if "0000" was sent, "1111" is
        // entered, otherwise "0000".
        validate(code, sent.equals("0000") ? "1111" : "0000");
        assertEquals(code.getString(StringResourceIds.invalidCodeError), text(code, R.id.codeError));
        // Only after the correct code does the payment check run, and its answer comes as a
        // dialog, not on the code screen.
        validate(code, sent);
        assertEquals(code.getString(StringResourceIds.paymentNotActiveMessage),
                text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.bodyText));
    }

    @Test
    public void payingUserGetsTheLandlineAsSecondNumber() {
        Activity welcome = servers.signUp();
        // The number shown may separate its digit groups with non-breaking spaces; turning them
        // into plain spaces lets the expected text use ordinary ones.
        assertEquals("Your second number 01 23 45 67 89 is ready.",
                text(welcome.getWindow().getDecorView(), R.id.congratulationsDescription).replace('\u00a0', ' '));
        assertTrue(AliasPhoneAccount.isAliasEnabled(app));
        // The alias number is checked both as the enabled phone account and as the provider's
        // stored number, which must equal the landline.
        assertEquals(LANDLINE, AliasProvider.getInstance(app).getAliasContext().getAliasNumber().toString());
    }

    /**
     * Reads the text of a view found anywhere in the activity's window.
     */
    private static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    private static String text(View parent, int id) {
        // Assumes the view with this id exists and is a TextView; otherwise the call fails.
        return ((TextView) parent.findViewById(id)).getText().toString();
    }
}
