/*
 * Robolectric tests of the call suggestions built from the call log. Each test fills the test call
 * log, runs SuggestedCallNotifier.refresh and waits for its callback, having first reset the
 * SuggestedCallManager singleton. The first test then reads the stored suggestions back from
 * SuggestedCallsDbHelper to check which numbers are kept and in what order. The second opens the
 * empty favourites with the suggestion tutorial on and accepts the dialog, which stars the
 * suggested contacts and fills the grid.
 */
package com.orange.phone.suggestedcalls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentValues;
import android.database.Cursor;
import android.os.Looper;
import android.provider.CallLog;
import android.view.ViewGroup;
import android.widget.ListView;

import com.orange.labs.dialler.R;
import com.orange.phone.DialtactsActivity;
import com.orange.phone.StartTest;
import com.orange.phone.TestApp;
import com.orange.phone.TestContacts;
import com.orange.phone.calllog.CallLogTestProvider;
import com.orange.phone.database.SuggestedCallsDbHelper;
import com.orange.phone.settings.DialerPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowView;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

@RunWith(RobolectricTestRunner.class)
public class SuggestedCallsTest {

    @Test
    public void callLogRefreshSuggestsTheMostCalledNumbersFirst() throws Exception {
        Application app = TestApp.afterFirstUse();
        ReflectionHelpers.setStaticField(SuggestedCallManager.class, "instance", null);
        CallLogTestProvider.register();
        long now = System.currentTimeMillis();
        // +33612345678 is called twice (now − 2000 and now − 3000) and +33698765432 once, so
        // weight 2 puts +33612345678 first although the other number was called last; its start
        // date is its most recent call, now − 2000.
        CallLogTestProvider.addCall(app, "+33698765432", CallLog.Calls.OUTGOING_TYPE, now - 1000);
        CallLogTestProvider.addCall(app, "+33612345678", CallLog.Calls.OUTGOING_TYPE, now - 2000);
        CallLogTestProvider.addCall(app, "+33612345678", CallLog.Calls.INCOMING_TYPE, now - 3000);
        // Not answered, an emergency number, and older than a month: not suggested.
        CallLogTestProvider.addCall(app, "+33655555555", CallLog.Calls.MISSED_TYPE, now - 4000);
        CallLogTestProvider.addCall(app, "911", CallLog.Calls.OUTGOING_TYPE, now - 5000);
        // 31 days is 2,678,400,000 ms, above Integer.MAX_VALUE; the L keeps the product in long
        // arithmetic so it does not overflow.
        CallLogTestProvider.addCall(app, "+33644444444", CallLog.Calls.OUTGOING_TYPE, now - 31L * 24 * 3600 * 1000);
        // The list caches each number's formatted form, which the suggestions read.
        ContentValues formatted = new ContentValues();
        try (Cursor cursor = app.getContentResolver().query(CallLog.Calls.CONTENT_URI, new String[]{"_id", "number"}, null, null, null)) {
            while (cursor.moveToNext()) {
                // One ContentValues is reused for every row: each row's cached formatted number is
                // set to its own raw number, and the row is updated by its _id.
                formatted.put(CallLog.Calls.CACHED_FORMATTED_NUMBER, cursor.getString(1));
                app.getContentResolver().update(CallLog.Calls.CONTENT_URI, formatted, "_id=" + cursor.getLong(0), null);
            }
        }

        AtomicBoolean refreshed = new AtomicBoolean();
        SuggestedCallNotifier.refresh(app, () -> refreshed.set(true));
        // waitFor polls until the callback has run; the assertion that follows fails if it never
        // did.
        TestApp.waitFor(refreshed::get);
        assertTrue(refreshed.get());

        List<CallReminder> suggestions = new ArrayList<>();
        // Only the rows getTypeTwoCalls returns; readCall turns each one into a CallReminder.
        try (Cursor cursor = SuggestedCallsDbHelper.getTypeTwoCalls(app)) {
            while (cursor.moveToNext()) {
                suggestions.add(SuggestedCallsDbHelper.readCall(cursor));
            }
        }
        // Only the two answered numbers called within the month remain.
        assertEquals(2, suggestions.size());
        assertEquals("+33612345678", suggestions.get(0).number);
        assertEquals(2, suggestions.get(0).weight);
        assertEquals(now - 2000, suggestions.get(0).startDate);
        assertEquals("+33698765432", suggestions.get(1).number);
    }

    @Test
    public void suggestedContactsAreAddedToTheFavourites() throws Exception {
        Application app = TestApp.afterFirstUse();
        ReflectionHelpers.setStaticField(SuggestedCallManager.class, "instance", null);
        // The AsyncTasks behind the favourites and the dialog run inline.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        TestContacts contacts = TestContacts.install();
        long alice = contacts.addContact("Alice Martin", "+33612345678");
        long bob = contacts.addContact("Bob Durand", "+33698765432");
        CallLogTestProvider.register();
        long now = System.currentTimeMillis();
        CallLogTestProvider.addCall(app, "+33612345678", CallLog.Calls.OUTGOING_TYPE, now - 1000);
        CallLogTestProvider.addCall(app, "+33698765432", CallLog.Calls.OUTGOING_TYPE, now - 2000);
        AtomicBoolean refreshed = new AtomicBoolean();
        SuggestedCallNotifier.refresh(app, () -> refreshed.set(true));
        TestApp.waitFor(refreshed::get);
        // The user came often to the favourites, which are empty: the tutorial offers the suggestions.
        DialerPreferences.getInstance().setShouldDisplayFavoriteCreationFromSuggestedContactsTutorial(true);
        // Opens the main screen on tab index 0.
        Activity main = StartTest.start(DialtactsActivity.createShowTabIntent(app, 0, null));
        // The favourites, empty, load in the background.
        TestApp.waitForLoads();

        main.findViewById(R.id.empty_view_create_favorites_view).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView list = dialog.findViewById(R.id.listView);
        // The dialog's list is measured and laid out by hand at 1000 × 2000 so its rows exist for
        // innerText to read.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        String shown = ShadowView.innerText(list);
        assertTrue(shown, shown.contains("Alice Martin") && shown.contains("Bob Durand"));
        // The positive button stars every contact the dialog listed.
        dialog.findViewById(R.id.popup_positive).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("1", contacts.read("contacts", "starred", "_id = " + alice));
        assertEquals("1", contacts.read("contacts", "starred", "_id = " + bob));
        // The favourites reload in the background.
        TestApp.waitForLoads();
        // After the reload the grid holds one tile per starred contact.
        assertEquals(2, ((ViewGroup) main.findViewById(R.id.speed_dial_favorites)).getChildCount());
    }
}
