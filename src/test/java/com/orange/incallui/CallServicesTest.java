/*
 * Robolectric tests that drive the app's telecom-side services through the Telecom test double and
 * check what comes out: screening answers, rewritten call-log rows, overlay windows drawn over
 * another phone app, and commands from watch messages reaching the call. Each test gets the
 * application from TestApp.afterFirstUse and a new Telecom in bind, and unbind releases that
 * Telecom after every test. The KeptJobs shadow, installed through @Config, records every
 * JobWorkItem the app enqueues, so a test can run that work itself by calling the service's
 * onHandleWork. Tests that change a persisted setting change it back before they end. Screening
 * goes through the service's binder interface, and its answers arrive through the adapter callback
 * once Telecom.idle has run.
 */
package com.orange.incallui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobWorkItem;
import android.content.ComponentName;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CallLog;
import android.telecom.Call;
import android.telecom.CallScreeningService;
import android.telecom.DisconnectCause;
import android.telecom.ParcelableCall;
import android.telecom.TelecomManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.android.internal.telecom.ICallScreeningAdapter;
import com.android.internal.telecom.ICallScreeningService;
import com.google.android.gms.wearable.MessageEvent;
import com.orange.incallui.overlaymode.OverlayModeManager;
import com.orange.labs.dialler.R;
import com.orange.phone.StartTest;
import com.orange.phone.TestApp;
import com.orange.phone.blocking.BlockingDialogs;
import com.orange.phone.calllog.CallLogTestProvider;
import com.orange.phone.database.BlockedHelper;
import com.orange.phone.multiservice.NumberInfoManager;
import com.orange.phone.settings.CallBlockingSettingsActivity;
import com.orange.phone.settings.SendPhoneNumberPermissionManager;
import com.orange.phone.settings.SettingsViews;
import com.orange.phone.settings.UserSettingsManager;
import com.orange.phone.settings.multiservice.MultiServiceConfig;
import com.orange.phone.settings.multiservice.ServiceConfig;
import com.orange.phone.util.BlockManager;
import com.orange.watchcommunication.WatchComService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowJobScheduler;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The in-call services beside the call screen: call screening, the call-log normalising service,
 * overlay mode under another phone app, and the watch's commands.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1400dp", shadows = CallServicesTest.KeptJobs.class)
public class CallServicesTest {

    /**
     * Default caller for the tests whose outcome does not depend on which number calls.
     */
    private static final String NUMBER = "0612345678";

    private Application app;
    /**
     * A new one is made for every test, while tests also use Telecom's static helpers (call, idle,
     * SIM) to build calls and run posted work.
     */
    private Telecom telecom;

    @Before
    public void bind() throws Exception {
        app = TestApp.afterFirstUse();
        telecom = new Telecom();
    }

    @After
    public void unbind() {
        // @After runs even when a test fails, so every bound Telecom is released before the next
        // test binds a new one.
        telecom.unbind();
    }

    @Test
    public void blockedNumberIsRejected() throws Exception {
        // The number is blocked before any call is screened, and idle lets work posted by the
        // block finish before the screening service looks the number up.
        BlockingDialogs.blockNumber(app, "0611000001", BlockedHelper.BlockedCause.MANUAL, null);
        Telecom.idle();
        // Screening two calls with different numbers shows the block applies per number: only the
        // blocked number is rejected, and the other is allowed.
        assertEquals(Arrays.asList("reject c1"), screen(Telecom.call("c1", Call.STATE_RINGING, "0611000001")));
        assertEquals(Arrays.asList("allow c2"), screen(Telecom.call("c2", Call.STATE_RINGING, "0698765432")));
    }

    @Test
    public void unknownNumberIsRejectedWhenNumbersNotInTheAddressBookAreBlocked() throws Exception {
        // The real settings screen is started, so the setting changes through the same row the
        // user taps.
        Activity blocking = StartTest.start(new Intent(app, CallBlockingSettingsActivity.class));
        SettingsViews.tap(blocking, app.getString(R.string.settingCallBlocking_block_unknown_numbers_incoming));
        assertEquals(Arrays.asList("reject c1"), screen(Telecom.call("c1", Call.STATE_RINGING, NUMBER)));
        // The settings outlive the test: the user turns it off again.
        SettingsViews.tap(blocking, app.getString(R.string.settingCallBlocking_block_unknown_numbers_incoming));
    }

    @Test
    public void hiddenNumberIsRejectedWhenHiddenNumbersAreBlocked() throws Exception {
        // A hidden caller has no handle and restricted presentation. The same builder is screened
        // twice, once with each value of the setting.
        ParcelableCall.ParcelableCallBuilder hidden = Telecom.call("c1", Call.STATE_RINGING, NUMBER).setHandle(null)
                .setHandlePresentation(TelecomManager.PRESENTATION_RESTRICTED);
        assertEquals(Arrays.asList("allow c1"), screen(hidden));
        // Before this line the hidden call is allowed, so the rejection that follows comes from
        // this setting alone.
        UserSettingsManager.getInstance().setBlockHiddenNumbersEnabled(true);
        assertEquals(Arrays.asList("reject c1"), screen(hidden));
        UserSettingsManager.getInstance().setBlockHiddenNumbersEnabled(false);
    }

    @Test
    public void endedCallIsLoggedWithItsAccount() throws Exception {
        // The test call-log provider must be registered before the call is logged, so that the
        // normalising service and the query below both use it.
        CallLogTestProvider.register();
        telecom.add(Telecom.call("c1", Call.STATE_RINGING, NUMBER));
        telecom.update(Telecom.call("c1", Call.STATE_ACTIVE, NUMBER));
        // The platform logs the call, then telecom removes it.
        long id = CallLogTestProvider.addCall(app, NUMBER, CallLog.Calls.INCOMING_TYPE, System.currentTimeMillis());
        // Disconnecting with a remote cause after the row exists is what leads the app to enqueue
        // work for that row.
        telecom.update(Telecom.call("c1", Call.STATE_DISCONNECTED, NUMBER)
                .setDisconnectCause(new DisconnectCause(DisconnectCause.REMOTE)));
        // One second of main-looper time lets delayed work run. After that exactly one work item
        // is expected.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(1, KeptJobs.work.size());
        // The service is built and its work is run directly, not through the scheduler, so the row
        // is rewritten before the query below.
        NormalizeCallLogItemService service = Robolectric.buildService(NormalizeCallLogItemService.class).create().get();
        service.onHandleWork(KeptJobs.work.get(0).getIntent());
        // Only the row with the id the provider returned is read. The number column is fetched,
        // but only the two account columns are checked.
        try (Cursor row = app.getContentResolver().query(CallLog.Calls.CONTENT_URI, new String[] {CallLog.Calls.NUMBER,
                CallLog.Calls.PHONE_ACCOUNT_COMPONENT_NAME, CallLog.Calls.PHONE_ACCOUNT_ID}, CallLog.Calls._ID + "=" + id, null, null)) {
            assertTrue(row.moveToFirst());
            // The row must now hold the flattened component name and the id of Telecom.SIM, the
            // account the call had.
            assertEquals(Telecom.SIM.getComponentName().flattenToString(), row.getString(1));
            assertEquals(Telecom.SIM.getId(), row.getString(2));
        }
    }

    @Test
    public void overlayModeShowsTheCallerOverAnotherPhoneAppThenTheEndOfCallActions() throws Exception {
        String number = "0611000003";
        // This makes another package the default dialer, so the app shows its overlay instead of
        // its own call screen.
        TelephonyManager telephony = overlayModeOn();
        View overlay = ringing(telephony, number);
        assertEquals(number, ((TextView) overlay.findViewById(R.id.overlay_content_details_displayed_name)).getText().toString());

        // Offhook and then idle is a call that was answered and then ended. The idle state is
        // given an empty number.
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_OFFHOOK, number);
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE, "");
        Telecom.idle();
        // After the call: the choices to report it as spam, and a way to call back.
        assertTrue(overlay.findViewById(R.id.spam_report_scam).isShown());
        View callBack = overlay.findViewById(R.id.endcall_recall);
        assertTrue(callBack.isShown());
        callBack.performClick();
        Telecom.idle();
        // Call back dials the same number through TelecomManager as a tel: URI, and the overlay is
        // then hidden.
        assertEquals(Uri.parse("tel:" + number), shadowOf(app.getSystemService(TelecomManager.class)).getLastOutgoingCall().address);
        assertFalse(overlay.isShown());
    }

    @Test
    public void overlayModeShowsTheNextCallerAfterAnOutgoingCallWithoutANumber() throws Exception {
        TelephonyManager telephony = overlayModeOn();
        // A missed call, left on screen.
        View overlay = ringing(telephony, "0633445566");
        // Going from ringing straight to idle is a missed call. Its overlay stays on screen.
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE, "");
        Telecom.idle();
        assertTrue(overlay.isShown());
        // Android gives no number for an outgoing call: its end offers nothing for the earlier caller.
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_OFFHOOK, null);
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE, "");
        Telecom.idle();
        assertFalse(overlay.isShown());
        // ringing takes the newest window, so from here the test follows a new overlay, not the
        // one that was hidden.
        overlay = ringing(telephony, "0611000004");
        assertEquals("0611000004", ((TextView) overlay.findViewById(R.id.overlay_content_details_displayed_name)).getText().toString());
        // Missed too and left on screen: the next caller's overlay is its own, with no missed call on it.
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE, "");
        Telecom.idle();
        overlay = ringing(telephony, "0655001122");
        assertEquals("0655001122", ((TextView) overlay.findViewById(R.id.overlay_content_details_displayed_name)).getText().toString());
        // The empty missed-call text shows that the earlier missed caller was not carried onto
        // this caller's overlay.
        assertEquals("", ((TextView) overlay.findViewById(R.id.overlay_content_details_missed_call_info)).getText().toString());
    }

    /**
     * Another app is the phone app; the user turned overlay mode on and let the app draw over
     * other apps, and spam protection is on.
     */
    private TelephonyManager overlayModeOn() throws Exception {
        shadowOf(app.getSystemService(TelecomManager.class)).setDefaultDialerPackage("com.example.dialer");
        ShadowSettings.setCanDrawOverlays(true);
        MultiServiceConfig.getInstance().antispamService.setState(ServiceConfig.State.ENABLED);
        SendPhoneNumberPermissionManager.getInstance(app).setPermission(true);
        // The manager, made at the first start of the app, outlives a test: it is made anew here.
        Field instance = OverlayModeManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        OverlayModeManager.getInstance(app).setEnabled(true);
        // Returned so that callers can push call states through its shadow.
        return app.getSystemService(TelephonyManager.class);
    }

    /** The number rings: the overlay shows once the caller's look-up, on the app's worker threads, ends. */
    private View ringing(TelephonyManager telephony, String number) throws Exception {
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING, number);
        // The overlay is taken to be the last view added to the window manager, so the ring must
        // have added its window by the time setCallState returns.
        List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(WindowManager.class))).getViews();
        View overlay = windows.get(windows.size() - 1);
        // Polls at most 100 times with 50 ms sleeps, about five seconds, because the look-up runs
        // off the main looper. If the overlay never shows, it is returned anyway and the caller's
        // assertions fail.
        for (int i = 0; i < 100 && !overlay.isShown(); i++) {
            Telecom.idle();
            Thread.sleep(50);
        }
        return overlay;
    }

    @Test
    public void watchCommandsReachTheCall() throws Exception {
        String number = "0611000002";
        // The watch messages carry this same number, so each command acts on this active call.
        telecom.add(Telecom.call("c1", Call.STATE_ACTIVE, number));
        WatchComService watch = Robolectric.buildService(WatchComService.class).create().get();
        // The order matters: hold comes before unhold, and disconnect before block, which matches
        // the expected command list.
        for (String path : new String[] {"/odw/activate_mute", "/odw/activate_hold", "/odw/deactivate_hold",
                "/odw/disconnect_call", "/odw/block_caller"}) {
            watch.onMessageReceived(message(path, number));
            Telecom.idle();
        }
        // block_caller sends no telecom command. Its effect is checked in the block list instead,
        // under the normalised form of the number.
        assertEquals(Arrays.asList("mute true", "holdCall c1", "unholdCall c1", "disconnectCall c1"), telecom.commands);
        assertTrue(BlockManager.getInstance(app).isNumberBlocked(NumberInfoManager.getInstance(app).getNormalizedNumber(number)));
        // The watch dials a number: the call goes to the platform.
        watch.onMessageReceived(message("/odw/outgoing_call", "0698765432"));
        // The dialled number does not go through Telecom: an ACTION_CALL activity is started with
        // a tel: URI.
        Intent call = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals(Uri.parse("tel:0698765432"), call.getData());
    }

    /** Telecom asks the screening service about an incoming call; returns its answers. */
    private List<String> screen(ParcelableCall.ParcelableCallBuilder call) throws Exception {
        // The intent carries the screening interface action, as telecom's own bind would.
        Intent intent = new Intent(CallScreeningService.SERVICE_INTERFACE);
        CallScreeningServiceImpl service = Robolectric.buildService(CallScreeningServiceImpl.class, intent).create().get();
        List<String> answers = new ArrayList<>();
        // Going through onBind and the AIDL stub runs the service's real binder path. Each
        // response is recorded as "reject <id>" or "allow <id>".
        ICallScreeningService.Stub.asInterface(service.onBind(intent)).screenCall(new ICallScreeningAdapter.Stub() {
            @Override
            public void onScreeningResponse(String callId, ComponentName component,
                    CallScreeningService.ParcelableCallResponse response) {
                answers.add((response.shouldRejectCall() ? "reject " : "allow ") + callId);
            }
        }, call.setCallDirection(Call.Details.DIRECTION_INCOMING).createParcelableCall());
        // Responses may be posted, so idling lets them reach the adapter. An empty list means the
        // service gave no answer.
        Telecom.idle();
        return answers;
    }

    /** A message of the watch, with its text. */
    private static MessageEvent message(String path, String text) {
        // Only the four methods the service reads are given. getData encodes the text with the
        // platform default charset.
        return new MessageEvent() {
            @Override
            public int getRequestId() {
                return 1;
            }

            @Override
            public String getPath() {
                return path;
            }

            @Override
            public byte[] getData() {
                return text.getBytes();
            }

            @Override
            public String getSourceNodeId() {
                return "watch";
            }
        };
    }

    /** The job scheduler, keeping the work enqueued for a job so that the test can run it. */
    @Implements(className = "android.app.JobSchedulerImpl", isInAndroidSdk = false)
    public static class KeptJobs extends ShadowJobScheduler.ShadowJobSchedulerImpl {
        /**
         * Static, so the shadow instance that Robolectric creates and the test reading the list
         * share the same items.
         */
        static final List<JobWorkItem> work = new ArrayList<>();

        @Override
        @Implementation
        public int enqueue(JobInfo job, JobWorkItem item) {
            // The item is recorded before delegating, so the base shadow still schedules the job
            // as usual.
            work.add(item);
            return super.enqueue(job, item);
        }
    }
}
