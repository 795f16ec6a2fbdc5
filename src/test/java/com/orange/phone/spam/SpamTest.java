/*
 * Runs the spam features end to end against a local NumberInfoServer that is started for each
 * test. The server's address is written into the multiservice settings so that the app's requests
 * reach it. Each test sets service states in MultiServiceConfig and the permission to send
 * numbers. It then drives real screens (protection, contact card, dialpad, blocking settings,
 * in-call) and checks the results through SpamApi, BlockManager and the top spam list table.
 * Background work runs inline or by idling the main looper; waitFor polls on the real clock where
 * the looper alone does not bring the answer.
 */
package com.orange.phone.spam;

import static com.orange.phone.settings.SettingsViews.tap;
import static com.orange.phone.settings.SettingsViews.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.app.role.RoleManager;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.provider.Settings;
import android.telecom.Call;
import android.telecom.DisconnectCause;
import android.telecom.PhoneAccountHandle;
import android.telecom.TelecomManager;
import android.text.format.DateUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;

import com.orange.incallui.InCallActivity;
import com.orange.incallui.Telecom;
import com.orange.labs.dialler.R;
import com.orange.phone.StartTest;
import com.orange.phone.TestApp;
import com.orange.phone.TestContacts;
import com.orange.phone.contact.contactcard.ContactCardActivity;
import com.orange.phone.database.TopSpamListTable;
import com.orange.phone.dialpad.DialpadActivity;
import com.orange.phone.multiservice.MultiServiceAccount;
import com.orange.phone.multiservice.MultiserviceSettings;
import com.orange.phone.multiservice.NumberInfoManager;
import com.orange.phone.multiservice.server.NumberInfoServer;
import com.orange.phone.premiumnumber.PremiumNumberInfoActivity;
import com.orange.phone.premiumnumber.SVAInfoActivity;
import com.orange.phone.settings.CallBlockingSettingsActivity;
import com.orange.phone.settings.SendPhoneNumberPermissionManager;
import com.orange.phone.settings.SettingsViews;
import com.orange.phone.settings.UserSettingsManager;
import com.orange.phone.settings.multiservice.MultiServiceConfig;
import com.orange.phone.settings.multiservice.ServiceConfig;
import com.orange.phone.spam.topspamlist.TopSpamListOneShotService;
import com.orange.phone.spam.topspamlist.TopSpamListPeriodicService;
import com.orange.phone.spam.topspamlist.TopSpamListPrefs;
import com.orange.phone.util.BlockManager;
import com.orange.phone.util.SimInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.lang.reflect.Field;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;

/**
 * Spam protection against the number-information server: its screen, reports, caller statuses,
 * the top spam list, blocked countries, premium numbers and the reverse directory.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1400dp")
public class SpamTest {

    private Application app;
    /**
     * Started in setUp and stopped in tearDown, so each test talks to a new server.
     */
    private NumberInfoServer server;
    private MultiServiceConfig config;
    /**
     * The SIM's account handle, set on every call that ring and the disconnect updates build.
     */
    private PhoneAccountHandle sim;

    @Before
    public void setUp() throws Exception {
        app = TestApp.afterFirstUse();
        sim = TestApp.withSim();
        server = NumberInfoServer.start("FR", Paths.get("src/test/resources/number-info/config.json"));
        server.trustCertificate();
        // Done after start, because the address is only known once the server runs.
        MultiserviceSettings.getInstance().writeString("ServerAddress", server.getAddress());
        config = MultiServiceConfig.getInstance();
    }

    @After
    public void tearDown() {
        // JUnit runs this after every test, even a failed one.
        server.stop();
    }

    @Test
    public void protectionScreenOffersTheNextStepUntilProtected() throws Exception {
        TelecomManager telecom = app.getSystemService(TelecomManager.class);
        // Another package is the default dialer, so the screen first has to ask for the role.
        shadowOf(telecom).setDefaultDialerPackage("com.android.dialer");
        // Without the service, the screen only says so.
        config.antispamService.setState(ServiceConfig.State.DISABLED);
        // The controller is kept so that pause().resume() can refresh the screen after each state
        // change without recreating it.
        ActivityController<SpamProtectionActivity> controller = Robolectric.buildActivity(SpamProtectionActivity.class).setup();
        Activity screen = controller.get();
        // With the service disabled, the screen shows exactly these four texts in this order.
        assertEquals(Arrays.asList(app.getString(R.string.spam_protection_deactivated), app.getString(R.string.spam_protection_you_are_not_protected),
                app.getString(R.string.spam_protection_protected_text_2_label), app.getString(R.string.spam_protection_protected_text_4_label)),
                texts(screen));

        // The server offers spam protection; the user has not said yes to it, nor to sending callers' numbers.
        config.antispamService.setState(ServiceConfig.State.AVAILABLE);
        SendPhoneNumberPermissionManager.getInstance(app).setPermission(false);
        controller.pause().resume();

        // Not the default phone app: the button asks for the role.
        tap(screen, app.getString(R.string.spam_protection_deactivated_default_app_btn));
        assertEquals(RoleManager.ACTION_REQUEST_ROLE, shadowOf(screen).getNextStartedActivityForResult().intent.getAction());
        // Makes this app the default dialer, as granting the role would, before the screen is
        // resumed.
        shadowOf(telecom).setDefaultDialerPackage(app.getPackageName());
        controller.pause().resume();

        // The terms of the online services, then the sending of callers' numbers: "Activate" each.
        assertTrue(texts(screen).contains(app.getString(R.string.slideshow_terms)));
        // The first Activate accepts the terms and enables the antispam service, and the screen
        // moves on to the number-sending step.
        tap(screen, app.getString(R.string.slideshow_activate_btn));
        assertTrue(config.antispamService.isEnabled());
        assertTrue(texts(screen).contains(app.getString(R.string.spam_protection_send_numbers)));
        tap(screen, app.getString(R.string.slideshow_activate_btn));
        assertTrue(SendPhoneNumberPermissionManager.getInstance(app).hasPermission());
        assertProtected(screen);

        // Turned off with the other online services (More settings), then on again from here.
        config.deactivateByUser(app);
        controller.pause().resume();
        assertTrue(texts(screen).contains(app.getString(R.string.spam_protection_you_are_not_protected)));
        // This time a single Activate restores protection, without the two steps needed the first
        // time.
        tap(screen, app.getString(R.string.slideshow_activate_btn));
        assertProtected(screen);
    }

    private void assertProtected(Activity screen) {
        // Only checks that these three texts are among those shown, unlike the exact list of the
        // disabled case.
        assertTrue(texts(screen).containsAll(Arrays.asList(app.getString(R.string.spam_protection_activated),
                app.getString(R.string.spam_protection_you_are_protected), app.getString(R.string.spam_protection_fake_spam_call))));
    }

    @Test
    public void reportFromTheCardReachesTheServerAndOffersToBlock() throws Exception {
        enableProtection();
        ContactCardActivity card = openCard("0655443322");
        ListView list = card.findViewById(R.id.list);
        View report = null;
        // Rows are built straight from the adapter until one of them holds the report block; the
        // test expects some row to have it.
        for (int i = 0; report == null && i < list.getAdapter().getCount(); i++) {
            report = list.getAdapter().getView(i, null, list).findViewById(R.id.call_spam_report_main);
        }
        report.findViewById(R.id.spam_report_scam).performClick();
        // After its short animation the choice is sent, and the card offers to block the number.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        SimInfo sim = new SimInfo(app);
        // The returned map is keyed by each number as it was passed in.
        SpamStatus status = (SpamStatus) SpamApi.getSpamStatus2(app, new String[] {"0655443322"}, sim, false, false).get("0655443322");
        assertTrue(status.isSpam);
        assertEquals(SpamTypeEnum.SCAM, status.getSpamType());
        // One positive report: the one just made.
        assertEquals(1, status.positive);
        assertEquals(app.getString(R.string.communityReport_blockNumberConfirmation_popup), SettingsViews.dialogTexts().get(0));
        // Dialog buttons show their label in upper case, so the label is upper-cased to find it.
        SettingsViews.tapInDialog(app.getString(R.string.generic_popup_btn_YES).toUpperCase());
        assertTrue(BlockManager.getInstance(app).isNumberBlocked(NumberInfoManager.getInstance(app).getNormalizedNumber("0655443322")));

        // A report without a number is refused.
        assertEquals(0, SpamApi.reportSpam2(app, NumberInfoManager.getInstance(app).getNormalizedNumber(""),
                new SimInfo(app), true, "SCAM", "FROM_CONTACT_CARD"));
    }

    /** The user took the online services and lets the numbers of callers be sent. */
    private void enableProtection() {
        config.antispamService.setState(ServiceConfig.State.ENABLED);
        SendPhoneNumberPermissionManager.getInstance(app).setPermission(true);
    }

    @Test
    public void topSpamListJobsFillTheListThatWorksOffline() throws Exception {
        enableProtection();
        SimInfo sim = new SimInfo(app);
        // Two reports of different types become the two entries of the list fetched below.
        assertEquals(1, SpamApi.reportSpam2(app, account("0622334455"), sim, true, "SCAM", "FROM_CONTACT_CARD"));
        assertEquals(1, SpamApi.reportSpam2(app, account("0611223344"), sim, true, "TELEMARKETING", "FROM_CONTACT_CARD"));

        // The first terminal configuration brings the one-shot job, which then schedules the periodic one.
        app.sendBroadcast(new Intent("action_cfg_updated").setPackage(app.getPackageName())
                .putExtra("extra_res_code", 1).putExtra("extra_first_config", true));
        // Delivers the configuration broadcast so that its receiver schedules the one-shot job.
        shadowOf(Looper.getMainLooper()).idle();
        // The one-shot job has id 1653175131 and the periodic job 1653175130; runJob needs the job
        // to be pending already.
        runJob(TopSpamListOneShotService.class, 1653175131);
        // Two rows, one for each number reported above.
        assertEquals(2, TopSpamListTable.count(app));
        JobScheduler scheduler = app.getSystemService(JobScheduler.class);
        assertTrue(scheduler.getPendingJob(1653175130).isPeriodic());

        // Without network, the protection works from the list.
        Settings.Global.putInt(app.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 1);
        // No active network, together with airplane mode, makes the app see itself as offline.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        Activity screen = StartTest.start(new Intent(app, SpamProtectionActivity.class));
        assertTrue(texts(screen).contains(app.getString(R.string.spam_protection_offline_mode)));
        // Offline, the screen does not offer the number-sending step.
        assertFalse(texts(screen).contains(app.getString(R.string.spam_protection_send_numbers)));
        // With no network, the status comes from the stored list: TELEMARKETING, as reported.
        SpamStatus offline = NumberInfoManager.getInstance(app).resolveSpamStatus(true, account("0611223344"), sim, false, false);
        assertEquals(SpamTypeEnum.TELEMARKETING, offline.offLineStatus);
        assertTrue(offline.isSpam);

        // The list switch of the blocking settings stops the periodic job, and restarts it.
        Activity blocking = StartTest.start(new Intent(app, CallBlockingSettingsActivity.class));
        // The first tap turns the list off, which cancels the periodic job and leaves the number
        // without an offline status.
        tap(blocking, app.getString(R.string.settingsTopSpamListEnable_title));
        assertEquals(null, scheduler.getPendingJob(1653175130));
        assertEquals(null, new SpamStatus(app, account("0611223344")).offLineStatus);
        // The second tap turns the list back on and schedules the periodic job again.
        tap(blocking, app.getString(R.string.settingsTopSpamListEnable_title));
        assertTrue(scheduler.getPendingJob(1653175130).isPeriodic());

        // A day later and back online, the periodic job fetches the list again, with the numbers reported since.
        TopSpamListPrefs.getInstance().setLastUpdateTime(System.currentTimeMillis() - DateUtils.DAY_IN_MILLIS);
        Settings.Global.putInt(app.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0);
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        assertEquals(1, SpamApi.reportSpam2(app, account("0155667788"), sim, true, "SCAM", "FROM_CONTACT_CARD"));
        runJob(TopSpamListPeriodicService.class, 1653175130);
        // Three rows: the two earlier numbers plus the one reported since.
        assertEquals(3, TopSpamListTable.count(app));
    }

    private MultiServiceAccount account(String number) {
        return NumberInfoManager.getInstance(app).getNormalizedNumber(number);
    }

    /** Runs the pending job as the scheduler does, until it finishes. */
    private void runJob(Class<? extends JobService> type, int jobId) throws InterruptedException {
        // getPendingJob gives null for a job that was never scheduled, and then getExtras throws.
        JobInfo job = app.getSystemService(JobScheduler.class).getPendingJob(jobId);
        JobService service = Robolectric.buildService(type).create().get();
        // Only the job id and the pending job's extras are filled in; every other argument is
        // null, zero or false.
        JobParameters params = new JobParameters(null, null, jobId, job.getExtras(), null, null, 0, false, false, false, null, null, null);
        // true from onStartJob means the work goes on in the background, so the test then waits
        // for its end.
        assertTrue(service.onStartJob(params));
        // The shadow marks the job finished once the service calls jobFinished.
        waitFor(() -> shadowOf(service).getIsJobFinished());
    }

    @Test
    public void countryIsBlockedAndUnblockedFromTheCardOfAForeignNumber() throws Exception {
        // A +44 number, so the card offers to block its country, GB.
        ContactCardActivity card = openCard("+442079460000");
        // The country's name in the default locale, as the dialog texts show it.
        String country = new Locale("", "GB").getDisplayCountry();
        // The block-country row only appears after the card's "see more" row is opened.
        tapRow(card, app.getString(R.string.contactCard_info_collapsor_more));
        tapRow(card, app.getString(R.string.contactCard_block_country_menuOptions));
        assertTrue(SettingsViews.dialogTexts().contains(app.getString(R.string.contactCard_block_country_confirmation_text, country)));
        SettingsViews.tapInDialog(app.getString(R.string.contactCard_blockPopup_positiveAction).toUpperCase());
        shadowOf(Looper.getMainLooper()).idle();
        BlockManager blocking = BlockManager.getInstance(app);
        assertTrue(blocking.isCountryBlocked("GB"));
        // Both the stored block and the decision for a GB number have to reflect it.
        assertTrue(blocking.shouldBlockCountry("GB", false));

        // The options menu is the private field optionsMenu, reached through reflection so the
        // unblock item can be run directly.
        Field menu = ContactCardActivity.class.getDeclaredField("optionsMenu");
        menu.setAccessible(true);
        MenuItem unblock = ((PopupMenu) menu.get(card)).getMenu().findItem(R.id.call_sheet_options_unblock_country);
        // Once the country is blocked, the menu shows the unblock item.
        assertTrue(unblock.isVisible());
        ((PopupMenu) menu.get(card)).getMenu().performIdentifierAction(R.id.call_sheet_options_unblock_country, 0);
        assertTrue(SettingsViews.dialogTexts().contains(app.getString(R.string.settingsCallBlocking_blockList_unblock_country_dialog_title, country)));
        SettingsViews.tapInDialog(app.getString(R.string.contactCard_unblockPopup_positiveAction).toUpperCase());
        // Runs the queued unblock work before the state is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(blocking.isCountryBlocked("GB"));
        assertFalse(blocking.shouldBlockCountry("GB", false));
    }

    /** Opens the card of a number as the call log does, its background work done. */
    private ContactCardActivity openCard(String number) {
        TestContacts.install();
        // AsyncTasks now run on the calling thread, so the card's loading finishes during setup
        // and idle.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // A plain host activity starts the card as the call log would, and the intent it sends is
        // then used to build the card.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        assertTrue(ContactCardActivity.openContactCardForNumber(host, number));
        ContactCardActivity card = Robolectric.buildActivity(ContactCardActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        // Drains whatever the card posted during setup so its list is complete.
        shadowOf(Looper.getMainLooper()).idle();
        return card;
    }

    /** Taps the row of the card's list that shows the text. */
    private void tapRow(ContactCardActivity card, String text) {
        ListView list = card.findViewById(R.id.list);
        // The list has no window here, so it is measured and laid out by hand at 1080 by 4000
        // pixels to turn its rows into child views.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 4000);
        // Only laid-out children are searched, so a row beyond the 4000-pixel height would not be
        // found.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            ArrayList<View> found = new ArrayList<>();
            row.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
            if (!found.isEmpty()) {
                // Child index plus the first visible position gives the adapter position.
                int position = list.getFirstVisiblePosition() + i;
                // performClick is false when the row has no click listener of its own, and then
                // the list's item click is fired with the row's id.
                if (!row.performClick()) {
                    list.performItemClick(row, position, list.getAdapter().getItemId(position));
                }
                // The "see more" row opens after a short animation.
                ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
                return;
            }
        }
        // Reached when no laid-out row shows the text.
        throw new AssertionError("no row shows " + text);
    }

    @Test
    public void premiumNumbersShowTheirPriceBeforeTheCall() throws Exception {
        config.premiumNumberService.setState(ServiceConfig.State.ENABLED);
        SendPhoneNumberPermissionManager.getInstance(app).setPermission(true);
        // AsyncTasks run inline, so the number look-ups finish during the dial.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        TelecomManager telecom = app.getSystemService(TelecomManager.class);

        // A French premium-rate number: its price, then the call.
        Activity sva = dialFromTheDialpad("0899123456", SVAInfoActivity.class);
        assertTrue(texts(sva).contains("0,80 € / min"));
        sva.findViewById(R.id.sva_call_btn).performClick();
        // The call goes through TelecomManager with the number exactly as typed.
        assertEquals("0899123456", shadowOf(telecom).getLastOutgoingCall().address.getSchemeSpecificPart());
        assertTrue(sva.isFinishing());

        // A satellite number: the user changes their mind.
        Activity premium = dialFromTheDialpad("+881612345678", PremiumNumberInfoActivity.class);
        assertTrue(texts(premium).contains(app.getString(R.string.callScreen_additionalCost_satellite)));
        premium.findViewById(R.id.premium_number_cancel_btn).performClick();
        assertTrue(premium.isFinishing());
        // Still one outgoing call: cancel placed none.
        assertEquals(1, shadowOf(telecom).getAllOutgoingCalls().size());
    }

    /** Dials the number from the dialpad and opens the screen that the call brings instead. */
    private Activity dialFromTheDialpad(String number, Class<? extends Activity> expected) throws Exception {
        Activity dialpad = StartTest.start(new Intent(app, DialpadActivity.class));
        ((EditText) dialpad.findViewById(R.id.digits)).setText(number);
        dialpad.findViewById(R.id.dialpad_floating_action_button).performClick();
        // The dial button's work ends later, so the looper is idled until a started activity is
        // queued; peek leaves that activity for the get below.
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent next = shadowOf(app).getNextStartedActivity();
        // Fails if the dial opened any screen other than the expected one.
        assertEquals(expected.getName(), next.getComponent().getClassName());
        return StartTest.start(next);
    }

    @Test
    public void incomingCallerIsNamedFlaggedAsSpamAndBlockedAsTheCommunityReports() throws Exception {
        enableProtection();
        // The reverse directory gives the first caller a name.
        config.reverseDirectoryService.setState(ServiceConfig.State.ENABLED);
        assertEquals(1, SpamApi.reportSpam2(app, account("0698765432"), new SimInfo(app), true, "SCAM", "FROM_CONTACT_CARD"));
        Telecom telecom = new Telecom();
        // The finally block unbinds the Telecom helper even when an assertion fails.
        try {
            ActivityController<InCallActivity> named = ring(telecom, "c1", "0140000000");
            // The name only shows once the reverse-directory look-up answers.
            waitFor(() -> "Boulangerie Martin".equals(((TextView) named.get().findViewById(R.id.name)).getText().toString()));
            // Rejecting the call ends it; ten seconds on the looper let the app's end-of-call work
            // and timers run.
            telecom.update(Telecom.call("c1", Call.STATE_DISCONNECTED, "0140000000").setAccountHandle(sim)
                    .setDisconnectCause(new DisconnectCause(DisconnectCause.REJECTED)));
            ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
            named.pause().stop().destroy();

            ActivityController<InCallActivity> spam = ring(telecom, "c2", "0698765432");
            waitFor(() -> texts(spam.get()).containsAll(Arrays.asList(
                    app.getString(R.string.communityReport_reviewsCount, 1), app.getString(R.string.communityReport_potentiallyScam))));
            MultiServiceAccount spammer = account("0698765432");
            // Being flagged as spam does not block the number by itself.
            assertFalse(BlockManager.getInstance(app).isNumberBlocked(spammer));
            telecom.update(Telecom.call("c2", Call.STATE_DISCONNECTED, "0698765432").setAccountHandle(sim)
                    .setDisconnectCause(new DisconnectCause(DisconnectCause.REJECTED)));
            ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
            spam.pause().stop().destroy();

            // With the blocking of numbers that the community reports as malicious, the next call blocks it.
            Activity blocking = StartTest.start(new Intent(app, CallBlockingSettingsActivity.class));
            ArrayList<View> switches = new ArrayList<>();
            blocking.getWindow().getDecorView().findViewsWithText(switches,
                    app.getString(R.string.settingsCallBlocking_block_malicious_reports_title), View.FIND_VIEWS_WITH_TEXT);
            // The second one, under the community's reports.
            View community = switches.get(1);
            // The text view itself is not clickable, so the walk goes up to the row that toggles
            // the switch.
            while (!community.isClickable()) {
                community = (View) community.getParent();
            }
            community.performClick();
            assertTrue(UserSettingsManager.getInstance().isAutomaticallyBlockCommunityMaliciousReports());
            // The third call from the same number ends with the number blocked.
            ring(telecom, "c3", "0698765432");
            waitFor(() -> BlockManager.getInstance(app).isNumberBlocked(spammer));
        } finally {
            telecom.unbind();
        }
    }

    /** Telecom brings a ringing call on the SIM; the call screen opens from its notification. */
    private ActivityController<InCallActivity> ring(Telecom telecom, String id, String number) throws Exception {
        telecom.add(Telecom.call(id, Call.STATE_RINGING, number).setAccountHandle(sim));
        // Only the first notification is read, and it has to be the ringing call's.
        Notification ringing = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().get(0);
        // The full-screen intent wraps the intent that opens the call screen.
        return Robolectric.buildActivity(InCallActivity.class, shadowOf(ringing.fullScreenIntent).getSavedIntent()).setup();
    }

    /** Lets the main looper run until the background work (look-ups, jobs) has its answer. */
    private static void waitFor(BooleanSupplier shown) {
        // Ten seconds at most, on the real clock: the looper's stands still meanwhile, so that no timeout of the app expires.
        for (int i = 0; i < 1000 && !shown.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            // Sleeps 10 ms per round, so 1000 rounds make the ten seconds.
            LockSupport.parkNanos(10_000_000L);
        }
        // Fails the test if the condition never became true within those rounds.
        assertTrue(shown.getAsBoolean());
    }
}
