/*
 * Test fixture for the alias tests. It starts a local AliasServer, plus a NumberInfoServer whose
 * configuration points the app's ALIAS service at the alias server, and it runs the app's
 * configuration job so the app loads that configuration. It also scripts the user's sign-up screen
 * by screen. next pulls each started intent and builds the matching activity, and idle drains the
 * main looper, where the app's server requests run. Build it before calling signUp, and call stop
 * after each test, because stop also resets the app's alias singletons. The nested Telecom shadow
 * keeps an account's enabled state when the app registers that account again.
 */
package com.orange.phone.business.alias;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.job.JobParameters;
import android.content.Intent;
import android.os.Looper;
import android.telecom.PhoneAccount;
import android.telecom.TelecomManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.orange.labs.dialler.R;
import com.orange.phone.analytics.OrangeDiallerFirebaseMessagingService;
import com.orange.phone.business.alias.activity.AliasAuthenticateAliasNumberActivity;
import com.orange.phone.business.alias.activity.AliasAuthenticateUserNumberActivity;
import com.orange.phone.business.alias.activity.AliasCongratulationsActivity;
import com.orange.phone.business.alias.activity.AliasEnterLandlineActivity;
import com.orange.phone.business.alias.activity.AliasEnterUserNumberActivity;
import com.orange.phone.business.alias.activity.AliasPresentationServiceActivity;
import com.orange.phone.business.alias.activity.AliasSendPinCodeActivity;
import com.orange.phone.business.alias.activity.AliasTutorialActivateActivity;
import com.orange.phone.business.alias.api.AliasApiClient;
import com.orange.phone.business.alias.api.CookieStore;
import com.orange.phone.business.alias.handle.AliasPhoneAccount;
import com.orange.phone.business.alias.prefs.AliasCookieStore;
import com.orange.phone.business.alias.prefs.AliasPreferences;
import com.orange.phone.business.alias.provider.AliasProvider;
import com.orange.phone.business.alias.server.AliasServer;
import com.orange.phone.multiservice.MultiserviceSettings;
import com.orange.phone.multiservice.server.NumberInfoServer;
import com.orange.phone.settings.multiservice.MultiServiceConfig;
import com.orange.phone.settings.multiservice.MultiServiceService;
import com.orange.phone.widget.TextInputLayout;

import org.robolectric.Robolectric;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowTelecomManager;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * The servers of the alias jobs, both trusted: the number-information server hands out the
 * configuration whose ALIAS service points the app at the alias server, and the app fetches it as
 * its configuration job does. Also the user's steps through the sign-up screens.
 */
final class AliasServers {

    /**
     * These are the numbers typed on the screens in international form: "06 12 34 56 78" becomes
     * +33612345678, and "01 23 45 67 89" becomes +33123456789.
     */
    static final String MOBILE = "+33612345678";
    static final String LANDLINE = "+33123456789";

    /**
     * Tests read what the alias server recorded through this field: codes sent, push tokens,
     * bridged numbers.
     */
    final AliasServer alias;
    final NumberInfoServer numberInfo;
    private final Application app;

    AliasServers(Application app, File folder) throws Exception {
        this.app = app;
        // The app's server requests (AsyncTask) run in turn with the looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        alias = AliasServer.start();
        alias.trustCertificate();
        Path data = folder.toPath().resolve("config.json");
        // The configuration sets config.services.ALIAS.subscriptionUrl to the alias server's URL.
        Files.write(data, ("{\"config\": {\"services\": {\"ALIAS\": {\"subscriptionUrl\": \"" + alias.getUrl() + "\"}}}}")
                .getBytes(StandardCharsets.UTF_8));
        numberInfo = NumberInfoServer.start("FR", data);
        numberInfo.trustCertificate();
        // The configuration job contacts whatever server this setting names.
        MultiserviceSettings.getInstance().writeString("ServerAddress", numberInfo.getAddress());
        MultiServiceService service = Robolectric.buildService(MultiServiceService.class).create().get();
        // The job is started by hand with its id, and idle lets its fetch complete.
        service.onStartJob(new JobParameters(null, null, 1653175126, null, null, null, 0, false, false, false, null, null, null));
        idle();
        // This fails early if the configuration did not reach the app.
        assertTrue(MultiServiceConfig.getInstance().aliasService.isEnabled());
    }

    /** Stops the servers; the app's alias stores hold this test's application, the next test starts them anew. */
    void stop() {
        alias.stop();
        numberInfo.stop();
        // Each store keeps its singleton in a static field named instance, and the API client
        // keeps its own in sharedInstance.
        for (Class<?> store : new Class<?>[] {AliasManager.class, AliasProvider.class, AliasPreferences.class,
                CookieStore.class, AliasCookieStore.class}) {
            ReflectionHelpers.setStaticField(store, "instance", null);
        }
        ReflectionHelpers.setStaticField(AliasApiClient.class, "sharedInstance", null);
    }

    /** The user starts the setup from the presentation screen: the number screen. */
    Activity openNumberScreen() {
        Robolectric.buildActivity(AliasPresentationServiceActivity.class).setup().get()
                .findViewById(R.id.startButton).performClick();
        // The start button only starts the number screen, and next builds it.
        return next(AliasEnterUserNumberActivity.class);
    }

    /** The user gives the mobile number: the screen of the code sent to it. */
    Activity submitMobile(Activity numberScreen) {
        ((TextInputLayout) numberScreen.findViewById(R.id.numberInput)).setText("06 12 34 56 78");
        View submit = numberScreen.findViewById(R.id.submitButton);
        // The button is enabled only once the typed number is accepted, so this checks the input
        // before submitting.
        assertTrue(submit.isEnabled());
        submit.performClick();
        idle();
        return next(AliasAuthenticateUserNumberActivity.class);
    }

    /** Types a code and validates it. */
    static void validate(Activity screen, String code) {
        ((TextView) screen.findViewById(R.id.codeInput)).setText(code);
        screen.findViewById(R.id.validateButton).performClick();
        idle();
    }

    /**
     * A paying user signs up: mobile code, landline declared, the PIN it receives, the alias
     * account turned on in the phone's settings; returns the screen that welcomes the alias.
     */
    Activity signUp() {
        // The push service handed the app its token at the first start.
        pushToken("token-1");
        // The server treats the mobile number as paying, which the sign-up requires.
        alias.setPayment(MOBILE, "ACTIVE");
        // The code the server generated for the mobile number is typed back, as the user would
        // after reading it.
        validate(submitMobile(openNumberScreen()), alias.sentCode(MOBILE));
        Activity landline = next(AliasEnterLandlineActivity.class);
        // The information dialog first, understood.
        ShadowDialog.getLatestDialog().findViewById(R.id.popup_positive).performClick();
        ((TextInputLayout) landline.findViewById(R.id.phoneInputLayout)).setText("01 23 45 67 89");
        ((CheckBox) landline.findViewById(R.id.consentCheckBox)).setChecked(true);
        View confirm = landline.findViewById(R.id.continueButton);
        assertTrue(confirm.isEnabled());
        confirm.performClick();
        Activity sendPin = next(AliasSendPinCodeActivity.class);
        // Sending the code makes the server issue a code for the landline, and idle waits for that
        // request.
        sendPin.findViewById(R.id.sendCodeButton).performClick();
        idle();
        validate(next(AliasAuthenticateAliasNumberActivity.class), alias.sentCode(LANDLINE));
        Activity tutorial = next(AliasTutorialActivateActivity.class);
        tutorial.findViewById(R.id.activateButton).performClick();
        // Activation opens the phone's account settings for a result, and the intent is kept so it
        // can be answered below.
        Intent accountSettings = shadowOf(tutorial).getNextStartedActivityForResult().intent;
        // The user turns the alias account on in the phone's calling accounts.
        shadowOf(app.getSystemService(TelecomManager.class)).enablePhoneAccount(AliasPhoneAccount.getAliasHandle(app), true);
        // The result arrives only after the account is enabled, as it would when the user comes
        // back from the settings.
        shadowOf(tutorial).receiveResult(accountSettings, Activity.RESULT_OK, null);
        return next(AliasCongratulationsActivity.class);
    }

    /** The number of second numbers the server answers in the user's status, asked by the app's client. */
    int statusContexts() throws Exception {
        // The count is the length of the contexts array under landline in the server's status
        // answer.
        return AliasApiClient.getInstance(app).checkStatus().getJson().getJSONObject("landline").getJSONArray("contexts").length();
    }

    /** The phone's push service hands the app a new token. */
    static void pushToken(String token) {
        // The app's messaging service receives the token, as it would from the push service.
        Robolectric.buildService(OrangeDiallerFirebaseMessagingService.class).create().get().onNewToken(token);
    }

    /** Opens the next screen started of that type, as Android does. */
    Activity next(Class<? extends Activity> type) {
        Intent intent;
        // Earlier started screens of other types are discarded. Once none are left, the assertion
        // fails and names the screen that was expected.
        do {
            intent = shadowOf(app).getNextStartedActivity();
            assertNotNull(type.getSimpleName() + " is started", intent);
        } while (!type.getName().equals(intent.getComponent().getClassName()));
        // setup takes the screen through create, start and resume.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    static void idle() {
        // This runs everything queued on the main looper, including the app's server tasks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Telecom keeps the user's choice of an account that the app registers again. */
    @Implements(TelecomManager.class)
    public static class Telecom extends ShadowTelecomManager {
        @Implementation
        @Override
        protected void registerPhoneAccount(PhoneAccount account) {
            // If the account was never registered, it is kept as given. Otherwise the new
            // registration takes over the previous enabled flag. For example, if the user enabled
            // the alias account and the app then registers it again with the flag off, it stays
            // enabled.
            PhoneAccount registered = getPhoneAccount(account.getAccountHandle());
            super.registerPhoneAccount(registered == null ? account : account.toBuilder().setIsEnabled(registered.isEnabled()).build());
        }
    }
}
