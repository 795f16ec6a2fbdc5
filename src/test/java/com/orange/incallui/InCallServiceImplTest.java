/*
 * Robolectric tests that drive the app's call code through a Telecom test double. Calls are pushed
 * with telecom.add and changed with telecom.update, and every request the app makes of a call or
 * of audio is recorded as a string in telecom.commands, which each test compares with the full
 * expected list in order. Screens are opened from the intent that a notification or a start
 * request carries, as the system would open them. User input is sent as real touch events or
 * clicks, each followed by Telecom.idle so queued work runs before the next step. bind gives every
 * test a fresh app state and Telecom, and unbind tears down the call screen before telecom
 * unbinds.
 */
package com.orange.incallui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.SystemClock;
import android.telecom.Call;
import android.telecom.CallAudioState;
import android.telecom.DisconnectCause;
import android.telecom.PhoneAccountHandle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.orange.companion.CompanionPlugin;
import com.orange.incallui.widget.FloatingCallButtonService;
import com.orange.labs.dialler.R;
import com.orange.phone.TestApp;
import com.orange.phone.account.SelectAccountActivity;
import com.orange.phone.multiservice.MultiserviceSettings;
import com.orange.phone.multiservice.server.NumberInfoServer;
import com.orange.phone.settings.SendPhoneNumberPermissionManager;
import com.orange.phone.settings.UserSettingsManager;
import com.orange.phone.settings.multiservice.MultiServiceConfig;
import com.orange.phone.settings.multiservice.ServiceConfig;
import com.orange.phone.spam.SpamFakeCallActivity;
import com.orange.phone.spam.SpamProtectionActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Calls that telecom hands to the in-call service: the call screen, the call notification, the
 * floating call button, the end-of-call report and the companion plugins; and the fake spam call
 * of spam protection on the same call screen.
 */
@RunWith(RobolectricTestRunner.class)
public class InCallServiceImplTest {

    /**
     * No contact matches this number, so the tests expect the number itself wherever the caller's
     * name is shown.
     */
    private static final String NUMBER = "0612345678";

    private Application app;
    private Telecom telecom;
    /**
     * Set only by open. It holds the last call screen so that tests can recreate it and unbind can
     * take it through the end of its lifecycle.
     */
    private ActivityController<InCallActivity> screen;

    @Before
    public void bind() throws Exception {
        app = TestApp.afterFirstUse();
        telecom = new Telecom();
    }

    @After
    public void unbind() {
        // The screen goes away, then telecom unbinds.
        if (screen != null) {
            screen.pause().stop().destroy();
        }
        telecom.unbind();
    }

    @Test
    public void ringingCallIsAnsweredAndEndedOnTheCallScreen() throws Exception {
        // A ringing call must produce a call notification with Answer first and Decline second;
        // deliver relies on that order in the other tests.
        telecom.add(Telecom.call("c1", Call.STATE_RINGING, NUMBER));
        Notification notification = callNotification();
        assertEquals(Notification.CATEGORY_CALL, notification.category);
        assertEquals("Answer", notification.actions[0].title.toString());
        assertEquals("Decline", notification.actions[1].title.toString());

        // The full-screen intent is the one the system would launch over the lock screen for a
        // ringing call.
        InCallActivity activity = open(shadowOf(notification.fullScreenIntent).getSavedIntent());
        assertEquals(NUMBER, text(activity, R.id.name));
        // Nothing covers the caller's name, and both buttons are on the screen.
        assertFalse(activity.findViewById(R.id.toolbar).isShown());
        // getGlobalVisibleRect returns false when the view is fully clipped or off screen, so this
        // checks that the button can actually be reached.
        assertTrue(activity.findViewById(R.id.answer_button).getGlobalVisibleRect(new Rect()));
        assertTrue(activity.findViewById(R.id.reject_button).getGlobalVisibleRect(new Rect()));
        assertEquals("Incoming call", text(activity, R.id.callStateLabel));
        // A slide of 1000 px to the right goes well past the answer threshold.
        slide(activity.findViewById(R.id.answer_button), 1000);
        assertEquals(Arrays.asList("answerCall c1 0"), telecom.commands);

        telecom.update(Telecom.call("c1", Call.STATE_ACTIVE, NUMBER));
        assertTrue(activity.findViewById(R.id.muteButton).isShown());
        // Once the call is active, the answer button is gone from the view tree, not merely
        // hidden.
        assertEquals(null, activity.findViewById(R.id.answer_button));
        // Each button shows its word.
        for (int button : new int[] {R.id.audioButton, R.id.muteButton, R.id.dialpadButton, R.id.holdButton, R.id.addButton}) {
            View view = activity.findViewById(button);
            // This relies on the layout keeping each button's label as the second child of the
            // button's parent.
            TextView word = (TextView) ((ViewGroup) view.getParent()).getChildAt(1);
            assertTrue(word.isShown());
            assertEquals(view.getContentDescription(), word.getText().toString());
        }
        // The clicks run one at a time with idle in between, so the commands come in click order:
        // mute, then speaker route, then hold.
        for (int button : new int[] {R.id.muteButton, R.id.audioButton, R.id.holdButton}) {
            activity.findViewById(button).performClick();
            Telecom.idle();
        }
        activity.findViewById(R.id.floating_end_call_action_button).performClick();
        assertEquals(Arrays.asList("answerCall c1 0", "mute true", "setAudioRoute " + CallAudioState.ROUTE_SPEAKER + " null",
                "holdCall c1", "disconnectCall c1"), telecom.commands);

        telecom.update(Telecom.call("c1", Call.STATE_DISCONNECTED, NUMBER)
                .setDisconnectCause(new DisconnectCause(DisconnectCause.LOCAL)));
        assertEquals("Call ended", text(activity, R.id.callStateLabel));
        // Moves the main looper ten seconds ahead, so the delayed finish after "Call ended" runs.
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        assertTrue(activity.isFinishing());
        // No notification remains once the call has ended.
        assertEquals(0, shadowOf(app.getSystemService(NotificationManager.class)).size());
    }

    @Test
    public void keypadSendsItsTonesAndClosesFromItsButton() throws Exception {
        telecom.add(Telecom.call("c1", Call.STATE_ACTIVE, NUMBER));
        // An active call has no full-screen intent, so the screen is opened from the content
        // intent.
        InCallActivity activity = open(shadowOf(callNotification().contentIntent).getSavedIntent());
        // press aims at the view's centre through the root view, so the tap fails if another view
        // covers the button.
        press(activity.findViewById(R.id.dialpadButton));
        press(activity.findViewById(R.id.dialpad_key_five));
        assertEquals("5", text(activity, R.id.incall_dialpad_digits));
        // The keypad leaves its own button uncovered: the user taps it to close the keypad.
        press(activity.findViewById(R.id.dialpadButton));
        assertFalse(activity.isDialpadVisible());
        // One press of a key gives a play and a stop; closing the keypad adds nothing.
        assertEquals(Arrays.asList("playDtmfTone c1 5", "stopDtmfTone c1"), telecom.commands);
    }

    @Test
    public void conferenceMovesAddCallIntoTheMoreOptionsMenu() throws Exception {
        telecom.add(Telecom.call("c1", Call.STATE_ACTIVE, NUMBER));
        InCallActivity activity = open(shadowOf(callNotification().contentIntent).getSavedIntent());
        telecom.add(Telecom.call("c2", Call.STATE_ACTIVE, "0698765432"));
        // A conference call has no handle of its own and lists its children; the children then
        // name it as their parent.
        telecom.add(Telecom.call("conf", Call.STATE_ACTIVE, NUMBER).setHandle(null)
                .setProperties(Call.Details.PROPERTY_CONFERENCE).setChildCallIds(Arrays.asList("c1", "c2")));
        telecom.update(Telecom.call("c1", Call.STATE_ACTIVE, NUMBER).setParentCallId("conf"));
        telecom.update(Telecom.call("c2", Call.STATE_ACTIVE, "0698765432").setParentCallId("conf"));
        // Add call leaves no word behind, and "More options" is on the screen.
        assertFalse(((View) activity.findViewById(R.id.addButton).getParent()).isShown());
        Rect more = new Rect();
        assertTrue(activity.findViewById(R.id.overflowButton).getGlobalVisibleRect(more));
        assertTrue(more.width() > 0);
        press(activity.findViewById(R.id.overflowButton));
        // The overflow menu is shown in a popup window whose content is the list of options.
        ListView menu = (ListView) shadowOf(app).getLatestPopupWindow().getContentView();
        assertEquals("Add call", menu.getItemAtPosition(0).toString());
        menu.performItemClick(menu.getChildAt(0), 0, 0);
        Telecom.idle();
        // Add call from the menu starts the dialler in add-call mode, as the Add call button does.
        assertTrue(shadowOf(app).getNextStartedActivity().getBooleanExtra("add_call_mode", false));
        // The conference ends.
        telecom.update(Telecom.call("conf", Call.STATE_DISCONNECTED, NUMBER).setHandle(null)
                .setProperties(Call.Details.PROPERTY_CONFERENCE).setDisconnectCause(new DisconnectCause(DisconnectCause.LOCAL)));
    }

    @Test
    public void ringingCallIsDeclinedBySlideWithAMessageOrFromItsNotification() throws Exception {
        telecom.add(Telecom.call("c1", Call.STATE_RINGING, NUMBER));
        InCallActivity activity = open(shadowOf(callNotification().fullScreenIntent).getSavedIntent());
        slide(activity.findViewById(R.id.reject_button), -1000);
        ListView messages = activity.findViewById(R.id.reject_message_list);
        // Picks the second canned reply; its text is read back from the list below, so the test
        // does not depend on the wording.
        messages.performItemClick(messages.getChildAt(1), 1, 0);
        // Index 1 is Decline, as the first test asserts.
        deliver(callNotification().actions[1].actionIntent);
        assertEquals(Arrays.asList("rejectCall c1 false null", "rejectCall c1 true " + messages.getItemAtPosition(1),
                "rejectCall c1 false null"), telecom.commands);
    }

    @Test
    public void ringingCallIsAnsweredFromItsNotification() throws Exception {
        telecom.add(Telecom.call("c1", Call.STATE_RINGING, NUMBER));
        // Index 0 is Answer.
        deliver(callNotification().actions[0].actionIntent);
        assertEquals(Arrays.asList("answerCall c1 0"), telecom.commands);
    }

    @Test
    public void secondCallIsAddedSwappedAndMergedOnTheCallScreen() throws Exception {
        telecom.add(Telecom.call("c1", Call.STATE_DIALING, NUMBER));
        // An outgoing call starts the call screen directly instead of waiting for a tap on its
        // notification.
        InCallActivity activity = open(shadowOf(app).getNextStartedActivity());
        assertEquals(NUMBER, text(activity, R.id.name));
        assertEquals("Dialing", text(activity, R.id.callStateLabel));
        telecom.update(Telecom.call("c1", Call.STATE_ACTIVE, NUMBER));
        // "Add call" opens the dialpad to dial a second call.
        activity.findViewById(R.id.addButton).performClick();
        Intent dial = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertTrue(dial.getBooleanExtra("add_call_mode", false));
        // The second call: the first one is held, the second one answers.
        telecom.add(Telecom.call("c2", Call.STATE_DIALING, "0698765432"));
        telecom.update(Telecom.call("c1", Call.STATE_HOLDING, NUMBER, "c2"));
        telecom.update(Telecom.call("c2", Call.STATE_ACTIVE, "0698765432", "c1"));
        // The active call fills the main card and the held one moves to the secondary row.
        assertEquals("0698765432", text(activity, R.id.name));
        assertEquals(NUMBER, text(activity, R.id.secondaryCallName));
        // The user taps the held call's row to swap.
        ((View) activity.findViewById(R.id.secondaryCallName).getParent().getParent()).performClick();
        activity.findViewById(R.id.merge_to_conference_button).performClick();
        // Swapping unholds c1; the merge then joins c2 with c1.
        assertEquals(Arrays.asList("unholdCall c1", "conference c2 c1"), telecom.commands);
    }

    @Test
    public void ongoingCallIsMutedAndHungUpFromItsNotification() throws Exception {
        telecom.add(Telecom.call("c1", Call.STATE_ACTIVE, NUMBER));
        Notification notification = callNotification();
        assertEquals(NUMBER, notification.extras.getString(Notification.EXTRA_TITLE));
        // For an ongoing call, index 1 is the mute toggle and index 0 hangs up.
        assertEquals("Mute", notification.actions[1].title.toString());
        deliver(notification.actions[1].actionIntent);
        // The app sees the muted state only when telecom reports it, and only then does the
        // notification's label change to Unmute.
        telecom.audio(true, CallAudioState.ROUTE_EARPIECE);
        assertEquals("Unmute", callNotification().actions[1].title.toString());
        // On the call screen the phone's mute key turns the microphone back on.
        InCallActivity activity = open(shadowOf(callNotification().contentIntent).getSavedIntent());
        // The mute key toggles the state that telecom reported, so here it sends "mute false".
        activity.onKeyDown(KeyEvent.KEYCODE_MUTE, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MUTE));
        deliver(callNotification().actions[0].actionIntent);
        assertEquals(Arrays.asList("mute true", "mute false", "disconnectCall c1"), telecom.commands);
    }

    @Test
    public void waitPromptOfTheDialledDigitsOutlivesARotationAndSendsThem() throws Exception {
        telecom.add(Telecom.call("c1", Call.STATE_ACTIVE, NUMBER));
        open(shadowOf(callNotification().contentIntent).getSavedIntent());
        telecom.postDialWait("c1", "1234");
        // Rebuilding the activity as a rotation would checks that the prompt for the remaining
        // digits is shown again by the new screen.
        screen.recreate();
        Telecom.idle();
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(shadowOf(prompt).getMessage().toString().endsWith("1234"));
        prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Telecom.idle();
        // The positive button continues the dial with the remaining digits.
        assertEquals(Arrays.asList("postDialContinue c1 true"), telecom.commands);
    }

    @Test
    public void callWaitingForItsSimTakesTheOneChosenAfterARotation() throws Exception {
        PhoneAccountHandle sim = TestApp.withSim();
        // A call with no account waits for the user's choice, and the app opens
        // SelectAccountActivity for it.
        telecom.add(Telecom.call("c1", Call.STATE_SELECT_PHONE_ACCOUNT, NUMBER).setAccountHandle(null));
        Intent chooserIntent = shadowOf(app).getNextStartedActivity();
        assertEquals(SelectAccountActivity.class.getName(), chooserIntent.getComponent().getClassName());
        ActivityController<SelectAccountActivity> chooser = Robolectric.buildActivity(SelectAccountActivity.class, chooserIntent).setup();
        // On recreation, SelectAccountActivity removes the restored chooser and shows a new one
        // with a live listener, so the click below still reaches telecom.
        chooser.recreate();
        Telecom.idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Item 0 is the SIM that withSim added.
        shadowOf(dialog).clickOnItem(0);
        Telecom.idle();
        assertEquals(Arrays.asList("phoneAccountSelected c1 " + sim + " false"), telecom.commands);
        // The chooser closes itself once the choice has been passed on.
        assertTrue(chooser.get().isFinishing());
    }

    @Test
    public void floatingCallButtonShowsTheCallerOverOtherAppsAndReopensTheCallScreen() throws Exception {
        // The user turned the floating call button on and let the app draw over other apps.
        UserSettingsManager.getInstance().setFloatingCallButton(true);
        ShadowSettings.setCanDrawOverlays(true);
        telecom.add(Telecom.call("c1", Call.STATE_ACTIVE, NUMBER));
        open(shadowOf(callNotification().contentIntent).getSavedIntent());
        // The user goes to another app.
        screen.pause();
        Intent start = shadowOf(app).getNextStartedService();
        // Other services may be started first; they are skipped until the floating button's start
        // request turns up.
        while (!FloatingCallButtonService.class.getName().equals(start.getComponent().getClassName())) {
            start = shadowOf(app).getNextStartedService();
        }
        FloatingCallButtonService service = Robolectric.buildService(FloatingCallButtonService.class, start)
                .create().startCommand(0, 1).get();
        Telecom.idle();
        // The button is drawn as a window added through the WindowManager, and the last window
        // added is taken as the button.
        List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(WindowManager.class))).getViews();
        View button = windows.get(windows.size() - 1);
        ImageView avatar = button.findViewById(R.id.iv_avatar);
        assertTrue(avatar.isShown());
        // A height above 1 shows that the avatar has been laid out at a real size and not
        // collapsed.
        assertTrue(avatar.getHeight() > 1);

        press(button);
        assertEquals(InCallActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // Once it has reopened the call screen, the service stops itself.
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void endedCallIsReportedToTheNumberInformationServer() throws Exception {
        PhoneAccountHandle sim = TestApp.withSim();
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        // A connected Wi-Fi network is reported so the app tries to reach the server.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // The user lets the app send the numbers of its calls.
        SendPhoneNumberPermissionManager.getInstance(app).setPermission(true);
        // Starts a local server set up from the test's config file; its certificate is trusted and
        // its address stored as the app's server, so reports go to it.
        NumberInfoServer server = NumberInfoServer.start("FR", Paths.get("src/test/resources/number-info/config.json"));
        try {
            server.trustCertificate();
            MultiserviceSettings.getInstance().writeString("ServerAddress", server.getAddress());
            telecom.add(Telecom.call("c1", Call.STATE_RINGING, NUMBER).setAccountHandle(sim));
            telecom.update(Telecom.call("c1", Call.STATE_ACTIVE, NUMBER).setAccountHandle(sim));
            telecom.update(Telecom.call("c1", Call.STATE_DISCONNECTED, NUMBER).setAccountHandle(sim)
                    .setDisconnectCause(new DisconnectCause(DisconnectCause.REMOTE)));
            List<JSONObject> reports = server.getEndOfCallReports();
            // The reports are the failure message, so a wrong count shows what the server
            // received.
            assertEquals(reports.toString(), 1, reports.size());
            assertEquals(NUMBER, reports.get(0).getString("remoteParty"));
            // The call rang before it was answered, so it must be reported as incoming.
            assertTrue(reports.get(0).getBoolean("isIncoming"));
        } finally {
            // Stopped in finally so the server does not outlive a failed assertion.
            server.stop();
        }
    }

    @Test
    public void fakeSpamCallOfSpamProtectionShowsTheSpamBanner() throws Exception {
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // The server's configuration turned spam protection on.
        MultiServiceConfig.getInstance().antispamService.setState(ServiceConfig.State.ENABLED);
        Activity protection = Robolectric.buildActivity(SpamProtectionActivity.class).setup().get();
        Button fakeCall = protection.findViewById(R.id.spam_protection_action_button);
        assertEquals("See a fake spam call", fakeCall.getText().toString());
        // The button starts the fake spam call screen, which is built from that start request
        // below.
        fakeCall.performClick();

        Activity call = Robolectric.buildActivity(SpamFakeCallActivity.class, shadowOf(protection).getNextStartedActivity())
                .setup().get();
        // The spam status comes a second after the call.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // The fake call shows a fixed number, not the user's own.
        assertEquals("0700000000", ((TextView) call.findViewById(R.id.name)).getText().toString());
        TextView banner = call.findViewById(R.id.call_spam_result_text);
        assertTrue(banner.isShown());
        // The expected text is read from the app's string resource, so the check holds in any
        // language.
        assertEquals(app.getString(R.string.communityReport_potentiallyScam), banner.getText().toString());
    }

    @Test
    public void companionPluginIsFoundOnRefreshAndOpensForTheCallerFromTheCallCard() throws Exception {
        // A plugin of the app that shows its own screen for a call is installed, then announced.
        ActivityInfo plugin = new ActivityInfo();
        plugin.packageName = app.getPackageName();
        plugin.name = "com.orange.companion.NotesPlugin";
        plugin.nonLocalizedLabel = "Notes";
        plugin.applicationInfo = app.getApplicationInfo();
        ShadowPackageManager packages = shadowOf(app.getPackageManager());
        // The plugin activity is registered with the package manager, and its intent filter lets a
        // query for the in-call action find it.
        packages.addOrUpdateActivity(plugin);
        IntentFilter callUi = new IntentFilter("com.orange.phone.companion.action.IN_CALL_UI");
        callUi.addCategory(Intent.CATEGORY_DEFAULT);
        packages.addIntentFilterForActivity(new ComponentName(app, plugin.name), callUi);
        // The refresh broadcast is limited to the app's package, so only the app's own receiver
        // gets it.
        app.sendBroadcast(new Intent("com.orange.phone.companion.action.REFRESH_PLUGIN_LIST").setPackage(app.getPackageName()));
        Telecom.idle();
        assertTrue(CompanionPlugin.hasCallUiPlugin());

        telecom.add(Telecom.call("c1", Call.STATE_ACTIVE, NUMBER));
        InCallActivity activity = open(shadowOf(callNotification().contentIntent).getSavedIntent());
        TextView companion = activity.findViewById(R.id.companion_text);
        // The card shows the plugin's label.
        assertEquals("Notes", companion.getText().toString());
        ((View) companion.getParent()).performClick();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(plugin.name, opened.getComponent().getClassName());
        assertEquals("com.orange.phone.companion.action.IN_CALL_UI", opened.getAction());
        // The plugin is opened with the caller's number as a number: URI.
        assertEquals(Uri.parse("number://" + NUMBER), opened.getData());
    }

    static Notification callNotification() {
        // Static, so it reaches the application through ApplicationProvider instead of the app
        // field.
        NotificationManager manager = androidx.test.core.app.ApplicationProvider.<Application>getApplicationContext().getSystemService(NotificationManager.class);
        // The first posted notification is taken as the call's; each call of this method reads it
        // again, so updated titles and actions are seen.
        return shadowOf(manager).getAllNotifications().get(0);
    }

    /** The system hands the intent of the notification's action to its receiver. */
    private void deliver(PendingIntent action) throws Exception {
        // Robolectric does not fire a PendingIntent, so the receiver named in its saved intent is
        // created by reflection and given the intent directly; this requires an explicit intent
        // and a receiver with a public no-argument constructor.
        Intent intent = shadowOf(action).getSavedIntent();
        ((BroadcastReceiver) Class.forName(intent.getComponent().getClassName()).newInstance()).onReceive(app, intent);
        Telecom.idle();
    }

    private InCallActivity open(Intent intent) {
        // setup takes the activity through create, start and resume until it is visible, and the
        // controller is kept in screen for recreate and unbind.
        screen = Robolectric.buildActivity(InCallActivity.class, intent).setup();
        Telecom.idle();
        return screen.get();
    }

    private static String text(InCallActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The user presses the key where it shows on the screen, and lets it go. */
    private static void press(View key) {
        int[] at = new int[2];
        key.getLocationInWindow(at);
        // The centre of the key in window coordinates, where a finger would land.
        float x = at[0] + key.getWidth() / 2f;
        float y = at[1] + key.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // Sending the events to the root view lets the view tree decide which view is hit, as on a
        // real screen; down and up share one timestamp.
        key.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        key.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
        Telecom.idle();
    }

    /** The user slides the view by dx, and lets it go. */
    private static void slide(View view, float dx) {
        long t = SystemClock.uptimeMillis();
        float x = view.getX() + 1;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 1, 0));
        // Two moves, each followed by idle, then a release at the same point, x + dx. The events
        // go straight to the view, so unlike press nothing above it can intercept them.
        for (int i = 0; i < 2; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x + dx, 1, 0));
            Telecom.idle();
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x + dx, 1, 0));
        Telecom.idle();
    }
}
