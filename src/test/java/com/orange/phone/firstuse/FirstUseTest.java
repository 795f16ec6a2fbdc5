/*
 * Robolectric tests of the first-use flow. Each test follows the screens by taking the intent an
 * activity started from its shadow and building the next activity from it with open(), which also
 * checks its class. Answers from the system (the default phone app role, permission results, the
 * overlay setting) are set on shadows and fed back with receiveResult or
 * onRequestPermissionsResult before the next screen is read. Every test but the first sets state
 * beforehand, such as accepted terms or first use done, to enter the flow partway through. The
 * objects returned by getInstance (DialerPreferences, TermsAndConditionsManager,
 * SendPhoneNumberPermissionManager, MultiServiceConfig) carry the choices from screen to screen,
 * and the tests read them to check those choices.
 */
package com.orange.phone.firstuse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;
import android.telecom.TelecomManager;
import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import com.orange.incallui.overlaymode.OverlayModeManager;
import com.orange.labs.dialler.R;
import com.orange.phone.DialtactsActivity;
import com.orange.phone.StartTest;
import com.orange.phone.TestApp;
import com.orange.phone.settings.DialerPreferences;
import com.orange.phone.settings.SendPhoneNumberPermissionManager;
import com.orange.phone.settings.multiservice.MultiServiceConfig;
import com.orange.phone.settings.multiservice.ServiceConfig.State;
import com.orange.phone.termsandconditions.TermsAndConditionsActivity;
import com.orange.phone.termsandconditions.TermsAndConditionsManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowView;
import org.robolectric.shadows.ShadowSettings;

import java.time.Duration;

/**
 * The first start: the welcome screen, spam protection, the default phone app request, the
 * permissions and their explanations, then the main screen.
 */
@RunWith(RobolectricTestRunner.class)
public class FirstUseTest {

    /**
     * Robolectric gives each test a fresh application, so state set here does not leak between
     * tests.
     */
    private final Application app = ApplicationProvider.getApplicationContext();

    private static Intent next(Activity activity) {
        // Removes and returns the next intent the activity started; it is null when there is none,
        // and callers then fail on it.
        return shadowOf(activity).getNextStartedActivity();
    }

    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        // Fails at once if the flow went to a different screen than expected, then builds the
        // activity and takes it to resumed with setup().
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    @Test
    public void firstStartLeadsThroughFirstUseToTheMainScreen() throws Exception {
        // The launcher intent is used without afterFirstUse(), so the app opens the welcome
        // screen.
        Activity welcome = StartTest.start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        assertEquals(FirstUseActivity.class, welcome.getClass());

        // Get started must accept the current terms and start the spam protection screen.
        welcome.findViewById(R.id.first_use_getStarted_button).performClick();
        assertTrue(TermsAndConditionsManager.getInstance().hasAcceptedCurrentVersion());
        ActivityController<FirstUseActivateAntispamActivity> antispam = Robolectric.buildActivity(
                FirstUseActivateAntispamActivity.class, next(welcome)).setup();

        // Continue asks to become the default phone app; the user accepts.
        antispam.get().findViewById(R.id.first_use_activate_antispam_continue_button).performClick();
        ShadowActivity.IntentForResult request = shadowOf(antispam.get()).getNextStartedActivityForResult();
        // The exact request code is pinned, because the result fed back below is matched to this
        // request.
        assertEquals(5046, request.requestCode);
        // The shadow is put in the accepted state first, so the result and the following pause and
        // resume see the app as the default dialer.
        shadowOf(app.getSystemService(TelecomManager.class)).setDefaultDialerPackage(app.getPackageName());
        shadowOf(antispam.get()).receiveResult(request.intent, Activity.RESULT_OK, null);
        // Pausing and resuming runs onResume again, after which the screen must start the
        // permissions step.
        antispam.pause().resume();

        FirstUsePermissionRequiredActivity required = open(FirstUsePermissionRequiredActivity.class, next(antispam.get()));
        required.findViewById(R.id.first_use_permission_required_continue_button).performClick();
        ShadowActivity.PermissionsRequest asked = shadowOf(required).getLastRequestedPermission();
        assertEquals(1511, asked.requestCode);
        assertTrue(java.util.Arrays.asList(asked.requestedPermissions).contains(Manifest.permission.READ_CONTACTS));
        shadowOf(app).grantPermissions(asked.requestedPermissions);
        // A fresh int array is all zeros, and zero is PERMISSION_GRANTED, so every requested
        // permission reads as granted.
        int[] granted = new int[asked.requestedPermissions.length];
        required.onRequestPermissionsResult(1511, asked.requestedPermissions, granted);

        Intent main = next(required);
        assertEquals(DialtactsActivity.class.getName(), main.getComponent().getClassName());
        // The first-use flag is still false here, even though the main screen is started next.
        assertFalse(DialerPreferences.getInstance().isFirstUseDone());
        assertEquals(DialtactsActivity.class, StartTest.start(main).getClass());
    }

    @Test
    public void refusedPermissionsAreExplainedThenAskedAgain() {
        // With the terms accepted, first use done and the app the default dialer, the test starts
        // directly on the permissions screen.
        TermsAndConditionsManager.getInstance().acceptTerms(app);
        DialerPreferences.getInstance().setFirstUseDone(true);
        shadowOf(app.getSystemService(TelecomManager.class)).setDefaultDialerPackage(app.getPackageName());
        FirstUsePermissionRequiredActivity required = Robolectric.buildActivity(FirstUsePermissionRequiredActivity.class).setup().get();
        required.findViewById(R.id.first_use_permission_required_not_set_default).performClick();
        ShadowActivity.PermissionsRequest asked = shadowOf(required).getLastRequestedPermission();
        int[] denied = new int[asked.requestedPermissions.length];
        // Every entry is PERMISSION_DENIED, so the screen must move on to the explanations instead
        // of the main screen.
        java.util.Arrays.fill(denied, PackageManager.PERMISSION_DENIED);
        required.onRequestPermissionsResult(1511, asked.requestedPermissions, denied);

        FirstUsePermissionExplanationActivity explanation = open(FirstUsePermissionExplanationActivity.class, next(required));
        // The call and contact explanations must both be shown, since both groups were refused.
        assertEquals(View.VISIBLE, explanation.findViewById(R.id.permission_explanations_call).getVisibility());
        assertEquals(View.VISIBLE, explanation.findViewById(R.id.permission_explanations_contact).getVisibility());
        assertTrue(((TextView) explanation.findViewById(R.id.permission_explanations_call_text)).getText().length() > 0);
        explanation.findViewById(R.id.permission_explanations_OK_textview).performClick();
        // OK asks for the permissions again, with the same request code as the first request.
        assertEquals(1511, shadowOf(explanation).getLastRequestedPermission().requestCode);
        assertTrue(DialerPreferences.getInstance().isFirstUseDone());
    }

    @Test
    public void spamExplanationsKeepTheChoiceAndGoBack() {
        // Built without an intent, so the screen is entered directly rather than from the welcome
        // screen.
        FirstUseActivateAntispamActivity antispam = Robolectric.buildActivity(FirstUseActivateAntispamActivity.class).setup().get();
        antispam.findViewById(R.id.first_use_activate_antispam_know_more).performClick();
        FirstUseAntispamExplanationsActivity explanations = open(FirstUseAntispamExplanationsActivity.class, next(antispam));
        Switch share = explanations.findViewById(R.id.first_use_antispam_explanations_call_data_sent_acceptance_switch);
        // The switch's starting state is not fixed. If it is off, one click turns sharing on, and
        // that is checked, so the click below always goes from on to off.
        if (!share.isChecked()) {
            explanations.findViewById(R.id.first_use_antispam_explanations_call_data_sent_acceptance).performClick();
            assertTrue(SendPhoneNumberPermissionManager.getInstance(app).hasPermission());
        }
        // Clicking the row, not the switch itself, must toggle both the switch and the stored
        // permission.
        explanations.findViewById(R.id.first_use_antispam_explanations_call_data_sent_acceptance).performClick();
        assertFalse(share.isChecked());
        assertFalse(SendPhoneNumberPermissionManager.getInstance(app).hasPermission());
        // Going back starts the spam protection screen again. It is read from the queue and built
        // fresh, so the kept choice must come from stored state.
        explanations.onBackPressed();
        antispam = open(FirstUseActivateAntispamActivity.class, next(explanations));
        // The choice made on the explanations is kept when the user goes on.
        antispam.findViewById(R.id.first_use_activate_antispam_continue_button).performClick();
        assertFalse(SendPhoneNumberPermissionManager.getInstance(app).hasPermission());
    }

    @Test
    public void termsLinkOpensTheTermsWithoutTheChoice() {
        Activity welcome = Robolectric.buildActivity(FirstUseActivity.class).setup().get();
        welcome.findViewById(R.id.terms_and_conditions2).performClick();
        Intent terms = next(welcome);
        // The flag tells the terms screen that it was opened from first use; with it set, the
        // screen hides its choice layout.
        assertTrue(terms.getBooleanExtra("FromFirstUse", false));
        TermsAndConditionsActivity activity = open(TermsAndConditionsActivity.class, terms);
        assertEquals(View.GONE, activity.findViewById(R.id.terms_and_conditions_choice_layout).getVisibility());
    }

    @Test
    public void onModelsThatNeedItTheOverlayPermissionIsExplainedThenAsked() {
        // The model is set before the app state, since the overlay step appears only on some
        // models and the one set here is among them.
        ShadowBuild.setModel("SM-A520F");
        TestApp.afterFirstUse();
        // These permissions are granted up front so that Continue leads to the overlay step
        // instead of a permission request.
        shadowOf(app).grantPermissions(Manifest.permission.PROCESS_OUTGOING_CALLS, Manifest.permission.ADD_VOICEMAIL,
                Manifest.permission.SEND_SMS);
        DialerPreferences.getInstance().setFirstUseDone(true);
        FirstUsePermissionRequiredActivity required = Robolectric.buildActivity(FirstUsePermissionRequiredActivity.class).setup().get();
        required.findViewById(R.id.first_use_permission_required_continue_button).performClick();

        OverlayExplanationActivity explanation = open(OverlayExplanationActivity.class, next(required));
        // The expected text is the main text resource formatted with the app's alternative name.
        assertEquals(app.getString(R.string.overlay_explanation_main_text, app.getString(R.string.app_alternative_name)),
                ((TextView) explanation.findViewById(R.id.overlay_explanation_text)).getText().toString());
        explanation.findViewById(R.id.overlay_explanation_activate_button).performClick();
        ShadowActivity.IntentForResult request = shadowOf(explanation).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, request.intent.getAction());
        // The user allows it in the system's screen and comes back: overlay mode is on, then the main screen.
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(explanation).receiveResult(request.intent, Activity.RESULT_OK, null);
        // Idling the main looper for 500 ms runs the delayed work posted after the result, which
        // turns overlay mode on and starts the main screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(OverlayModeManager.getInstance(app).isEnabled());
        assertEquals(DialtactsActivity.class.getName(), next(explanation).getComponent().getClassName());
        assertTrue(explanation.isFinishing());
    }

    @Test
    public void slideshowActivatesTheOfferedFeatures() throws Exception {
        TestApp.afterFirstUse();
        // The user was not asked yet whether the caller's number may be sent.
        SendPhoneNumberPermissionManager.getInstance(app).setPermission(false);
        SendPhoneNumberPermissionManager.getInstance(app).setDialogDisplayed(false);
        // The configuration offers spam protection.
        MultiServiceConfig.getInstance().antispamService.applyState(State.AVAILABLE);
        // The extra opens the slideshow as if it came from the menu.
        SlideShowActivity slideshow = Robolectric.buildActivity(SlideShowActivity.class,
                new Intent(app, SlideShowActivity.class).putExtra("EXTRA_COMING_FROM_MENU", true)).setup().get();
        // Activate must turn spam protection on and accept the current terms, then show the
        // one-time dialog answered below.
        slideshow.findViewById(R.id.slideshow_activate_button).performClick();
        assertTrue(MultiServiceConfig.getInstance().antispamService.isEnabled());
        assertTrue(TermsAndConditionsManager.getInstance().hasAcceptedCurrentVersion());
        // The user is asked once whether the caller's number may be sent.
        ShadowDialog.getLatestDialog().findViewById(R.id.popup_positive).performClick();
        // Idling lets the work posted by the dialog's button run before the slideshow's next
        // screen is read.
        ShadowLooper.idleMainLooper();

        Activity main = StartTest.start(next(slideshow));
        assertTrue(slideshow.isFinishing());
        ShadowLooper.idleMainLooper();
        // The decor view's inner text is searched for the activation snackbar and printed in the
        // failure message.
        String shown = ShadowView.innerText(main.getWindow().getDecorView());
        assertTrue(shown, shown.contains(app.getString(R.string.availableService_activated_snackbar)));
    }
}
