/*
 * Opens the dialler's tabs on a call log made by the test provider and checks what the lists show
 * and what their rows do. Each test installs test contacts and a fresh test call log, then adds
 * calls through the provider before starting the activity. A helper lays out the list and joins
 * each visible row's texts, so tests can match on their contents. Background work is made to
 * finish by running async tasks at once, idling the main looper and waiting for loads, both inside
 * a test and after it.
 */
package com.orange.phone.calllog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CallLog;
import android.telecom.PhoneAccountHandle;
import android.telecom.TelecomManager;
import android.telephony.PhoneNumberUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.orange.labs.dialler.R;
import com.orange.phone.DialtactsActivity;
import com.orange.phone.StartTest;
import com.orange.phone.TestApp;
import com.orange.phone.TestContacts;
import com.orange.phone.contact.contactcard.ContactCardActivity;
import com.orange.phone.util.SphereRegistrar;
import com.orange.phone.widget.snackbar.SnackbarManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowTelecomManager;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** The call history tab: its rows, and what a row does. */
@RunWith(RobolectricTestRunner.class)
public class CallLogListTest {

    private Application app;
    private TestContacts contacts;
    private Activity activity;

    @Before
    public void setUp() {
        app = TestApp.afterFirstUse();
        contacts = TestContacts.install();
        CallLogTestProvider.register();
        // Async tasks run at once on the thread that starts them, so their results are there
        // before the looper is idled.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /** The rows' contacts, looked up in the background, are found before the test ends. */
    @After
    public void loadsEnd() throws InterruptedException {
        TestApp.waitForLoads();
    }

    private RecyclerView open() throws Exception {
        // Starts on tab index 1, then idles the main looper so the work posted on start runs
        // before the list is read.
        activity = StartTest.start(DialtactsActivity.createShowTabIntent(app, 1, null));
        ShadowLooper.idleMainLooper();
        return activity.findViewById(R.id.recycler_view);
    }

    /** The texts of each row shown (a row waiting for deletion is hidden). */
    private static List<String> rows(RecyclerView list) {
        // A fixed 1080 by 2000 layout makes the RecyclerView create and bind its child rows;
        // without it the child count could be zero or out of date.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 2000);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            List<String> texts = TestApp.texts(list.getChildAt(i), new ArrayList<>());
            if (!texts.isEmpty()) {
                // A row's texts are joined with "|", so a row showing "00:00" then "00:30" reads
                // "00:00|00:30".
                rows.add(String.join("|", texts));
            }
        }
        return rows;
    }

    @Test
    public void rowsGroupTheCallsOfANumberWithItsNameAndTypes() throws Exception {
        contacts.addContact("Alice Martin", "0612345678");
        long now = System.currentTimeMillis();
        // Two missed calls 60 and 120 seconds ago from one number are next to each other, so they
        // form one row counting 2 calls.
        CallLogTestProvider.addCall(app, "0612345678", CallLog.Calls.MISSED_TYPE, now - 60_000);
        CallLogTestProvider.addCall(app, "0612345678", CallLog.Calls.MISSED_TYPE, now - 120_000);
        // The outgoing call to another number comes between them and the older incoming call, so
        // that incoming call gets a row of its own: three rows in all.
        CallLogTestProvider.addCall(app, "0698765432", CallLog.Calls.OUTGOING_TYPE, now - 180_000);
        CallLogTestProvider.addCall(app, "0612345678", CallLog.Calls.INCOMING_TYPE, now - 240_000);
        RecyclerView list = open();
        List<String> rows = rows(list);
        assertEquals(rows.toString(), 3, rows.size());
        // Rows run newest first, and the row names the caller from the contact added above.
        assertTrue(rows.get(0), rows.get(0).contains("2 calls. Missed call from Alice Martin"));
        assertTrue(rows.get(1), rows.get(1).contains("Call to 0698765432"));
        assertTrue(rows.get(2), rows.get(2).contains("Incoming call from Alice Martin"));
        CallTypeIconsView types = list.getChildAt(0).findViewById(R.id.call_type_icons);
        assertEquals(2, types.getCount());
        // The grouped row has two type icons, and both calls in it are missed, so the second one
        // is MISSED_TYPE.
        assertEquals(CallLog.Calls.MISSED_TYPE, types.getCallType(1));
    }

    @Test
    public void rowCallsBackThroughTheSimAndOpensTheCard() throws Exception {
        // The SIM account returned here is the one the call back must go through.
        PhoneAccountHandle sim = TestApp.withSim();
        SphereRegistrar.registerIfPermitted(app);
        long alice = contacts.addContact("Alice Martin", "0612345678");
        CallLogTestProvider.addCall(app, "0612345678", CallLog.Calls.INCOMING_TYPE, System.currentTimeMillis());
        RecyclerView list = open();
        rows(list);
        // The row's contact is looked up in the background, and the row shown again.
        TestApp.waitForLoads();
        rows(list);
        View row = list.getChildAt(0);

        // The row's call button places the call; the idle lets the click's posted work reach
        // telecom.
        row.findViewById(R.id.primary_action_button).performClick();
        ShadowLooper.idleMainLooper();
        ShadowTelecomManager.OutgoingCallRecord call = shadowOf(app.getSystemService(TelecomManager.class)).getLastOutgoingCall();
        // The number as the row shows it: telecom drops its spaces.
        assertEquals("0612345678", PhoneNumberUtils.normalizeNumber(call.address.getSchemeSpecificPart()));
        // The SIM's account handle travels in the call's extras.
        assertEquals(sim, call.extras.getParcelable(TelecomManager.EXTRA_PHONE_ACCOUNT_HANDLE));

        row.findViewById(R.id.primary_action_view).performClick();
        Intent card = shadowOf(app).getNextStartedActivity();
        // Skip other started activities until the contact card, which must carry the contact's
        // lookup URI.
        while (!ContactCardActivity.class.getName().equals(card.getComponent().getClassName())) {
            card = shadowOf(app).getNextStartedActivity();
        }
        assertEquals(contacts.lookupUri(alice).toString(), card.getStringExtra("contactUri"));
    }

    @Test
    public void selectedCallsAreDeletedOnceTheSnackbarGoes() throws Exception {
        long now = System.currentTimeMillis();
        // The newer call is row 0, so the long click below selects it and keeps the older one,
        // whose id is saved.
        CallLogTestProvider.addCall(app, "0612345678", CallLog.Calls.INCOMING_TYPE, now - 60_000);
        long kept = CallLogTestProvider.addCall(app, "0698765432", CallLog.Calls.OUTGOING_TYPE, now - 120_000);
        RecyclerView list = open();
        rows(list);

        // A long click starts selection mode, whose title counts the selected calls.
        list.getChildAt(0).findViewById(R.id.primary_action_view).performLongClick();
        assertEquals("1 selected", ((TextView) activity.findViewById(R.id.actionBarDeleteTitle)).getText().toString());
        activity.findViewById(R.id.actionBarDeleteConfirm).performClick();
        ShadowLooper.idleMainLooper();
        List<String> rows = rows(list);
        // Right after confirming, the deleted row is hidden from the list but the call is still in
        // the call log until the snackbar goes.
        assertEquals(rows.toString(), 1, rows.size());
        assertTrue(rows.get(0), rows.get(0).contains("0698765432"));
        assertTrue(TestApp.texts(activity.getWindow().getDecorView(), new ArrayList<>()).contains("1 call deleted"));
        // Undo was not chosen: the calls go from the call log once the snackbar goes.
        SnackbarManager.dismissCurrent();
        ShadowLooper.idleMainLooper();
        // Only the kept call is left in the provider's calls table.
        try (Cursor calls = app.getContentResolver().query(CallLog.Calls.CONTENT_URI, new String[] {"_id"}, null, null, null)) {
            assertEquals(1, calls.getCount());
            calls.moveToFirst();
            assertEquals(kept, calls.getLong(0));
        }
    }

    /** The list whose adapter is of this type, among the tabs' lists. */
    private static RecyclerView list(View view, Class<?> adapter) {
        // Depth-first search: a RecyclerView matches only when its adapter is an instance of the
        // given class, so the voicemail list is picked from among the pager's lists.
        if (view instanceof RecyclerView && adapter.isInstance(((RecyclerView) view).getAdapter())) {
            return (RecyclerView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            RecyclerView found = list(((ViewGroup) view).getChildAt(i), adapter);
            if (found != null) {
                return found;
            }
        }
        // Null when no list below this view has such an adapter.
        return null;
    }

    @Test
    public void voicemailTabPlaysTheMessageOfARow() throws Exception {
        File audio = File.createTempFile("voicemail", ".amr");
        audio.deleteOnExit();
        // The file only needs to start with the AMR header; the player here is a Robolectric
        // shadow and never decodes it.
        Files.write(audio.toPath(), new byte[] {'#', '!', 'A', 'M', 'R', '\n'});
        Uri voicemail = CallLogTestProvider.addVoicemail(app, "0612345678", System.currentTimeMillis() - 60_000, audio);
        // Registers a 30 000 ms length and no preparation delay for this voicemail's data source,
        // so the shadow player can prepare it and show 00:30.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, voicemail), new ShadowMediaPlayer.MediaInfo(30_000, 0));
        List<ShadowMediaPlayer> players = new ArrayList<>();
        // Records each player created, so the one made by the play button can be checked
        // afterwards.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        // Opens on tab index 3, the voicemail tab.
        activity = StartTest.start(DialtactsActivity.createShowTabIntent(app, 3, null));
        ViewPager pager = activity.findViewById(R.id.lists_pager);
        // The voicemail sources' status is read in the background; their tab then shows.
        TestApp.waitFor(() -> pager.getCurrentItem() == 3);
        assertEquals(3, pager.getCurrentItem());
        RecyclerView list = list(pager, VoicemailCursorAdapter.class);
        List<String> rows = rows(list);
        assertEquals(rows.toString(), 1, rows.size());
        assertTrue(rows.get(0), rows.get(0).contains("Voicemail. Missed call from 0612345678"));

        // Its play button opens the row and plays the message.
        list.getChildAt(0).findViewById(R.id.primary_action_button).performClick();
        ShadowLooper.idleMainLooper();
        // The last player created is the one the click made.
        ShadowMediaPlayer player = players.get(players.size() - 1);
        assertEquals(DataSource.toDataSource(app, voicemail), player.getDataSource());
        assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());
        // Playback has just started: position 00:00 of a 00:30 message.
        assertTrue(rows(list).get(0), rows(list).get(0).contains("00:00|00:30"));
        try (Cursor read = app.getContentResolver().query(voicemail, new String[] {"is_read"}, null, null, null)) {
            assertTrue(read.moveToFirst());
            // Playing the message marks its row read in the provider.
            assertEquals(1, read.getInt(0));
        }
    }
}
