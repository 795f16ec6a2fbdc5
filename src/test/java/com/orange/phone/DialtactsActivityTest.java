/*
 * Tests the main activity after first use, with three contacts installed before it starts. The
 * list loads are awaited before each test and again after it. Tests click views and then check the
 * pager position, the texts collected by TestApp.texts, the intents drained from the application's
 * started-activity queue, toasts and popups. Search and call-history checks poll with
 * TestApp.waitFor, because their loaders finish in the background. choose drives the overflow
 * popup: it finds the popup's ListView, maps item titles to positions and clicks the matching
 * item.
 */
package com.orange.phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.orange.labs.dialler.R;
import com.orange.phone.calllog.CallLogTestProvider;
import com.orange.phone.dialpad.DialpadActivity;
import com.orange.phone.list.search.GlobalSearchFragment;
import com.orange.phone.news.OrangeNewsActivity;
import com.orange.phone.settings.DialerSettingsActivity;
import com.orange.phone.settings.helpAndFeedback.DialerHelpActivity;
import com.orange.phone.settings.multiservice.MultiServiceConfig;
import com.orange.phone.settings.multiservice.ServiceConfig;
import com.orange.phone.widget.ODPopup;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/**
 * The main screen after first use: its tabs and lists, the dial button, the search and the
 * overflow menu.
 */
@RunWith(RobolectricTestRunner.class)
public class DialtactsActivityTest {

    /**
     * Assigned in start, before each test.
     */
    private Application app;
    private Activity activity;
    private TestContacts contacts;

    @Before
    public void start() throws Exception {
        app = TestApp.afterFirstUse();
        // The contacts are installed before the activity starts, so its lists and the search load
        // them.
        contacts = TestContacts.install();
        contacts.addContact("Albert Dupont", "0612345678");
        contacts.addContact("Alice Martin", "0698765432");
        contacts.addContact("Bob Durand", "0145678900");
        activity = StartTest.start(new Intent(app, DialtactsActivity.class));
        // The tabs' lists load in the background.
        TestApp.waitForLoads();
    }

    /** A load that the test started ends with it. */
    @After
    public void loadsEnd() throws InterruptedException {
        // Waiting here keeps a load started by one test from running into the next.
        TestApp.waitForLoads();
    }

    private Intent nextStarted() {
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void showsTheTabsAndTheirLists() {
        assertEquals(DialtactsActivity.class, activity.getClass());
        assertFalse(activity.isFinishing());
        List<String> shown = TestApp.texts(activity.findViewById(R.id.lists_pager_header), new ArrayList<>());
        // Tab titles are compared as English text, so the test expects the default English
        // resources.
        assertTrue(shown.toString(), shown.containsAll(List.of("Favourites", "Recent calls", "Contacts")));
        ViewPager pager = activity.findViewById(R.id.lists_pager);
        // The header's first child holds one view per tab; child 1 is the call history.
        ViewGroup tabs = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.lists_pager_header)).getChildAt(0);
        tabs.getChildAt(1).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(1, pager.getCurrentItem());
        // With no calls logged, the call history page shows its empty message.
        assertTrue(TestApp.texts(activity.findViewById(R.id.lists_pager), new ArrayList<>()).toString(),
                TestApp.texts(activity.findViewById(R.id.lists_pager), new ArrayList<>()).contains("Your call history is empty"));
        // Nothing sends a user who went through first use back to it.
        for (Intent started; (started = nextStarted()) != null; ) {
            // Each started intent is printed to the test output.
            System.out.println("STARTED " + started);
            // An intent without a component passes; only explicit first-use screens fail the test.
            assertFalse(started.toString(), started.getComponent() != null
                    && started.getComponent().getClassName().contains("firstuse"));
        }
    }

    @Test
    public void dialButtonOpensTheDialpadOrOnTheContactsTabTheContactsApp() {
        // Drains the intents started at launch, so the next one taken comes from the click.
        while (nextStarted() != null) { }
        activity.findViewById(R.id.floating_action_button).performClick();
        Intent dialpad = nextStarted();
        assertEquals(DialpadActivity.class.getName(), dialpad.getComponent().getClassName());

        ((ViewPager) activity.findViewById(R.id.lists_pager)).setCurrentItem(2);
        // Page 2 is the contacts tab. Idling lets the tab change take effect before the button is
        // clicked again.
        ShadowLooper.idleMainLooper();
        activity.findViewById(R.id.floating_action_button).performClick();
        Intent contactsApp = nextStarted();
        assertEquals(Intent.ACTION_VIEW, contactsApp.getAction());
        assertEquals(ContactsContract.Contacts.CONTENT_URI, contactsApp.getData());
        // With no contacts app on the device, the user is told so.
        shadowOf(app).checkActivities(true);
        activity.findViewById(R.id.floating_action_button).performClick();
        assertEquals(app.getString(R.string.generic_contactManagementApp_notFound), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void callLogViewIntentOpensTheCallLogTab() throws Exception {
        // The call log's directory type, limited to this app, must resolve through the manifest to
        // the main activity.
        Intent calls = new Intent(Intent.ACTION_VIEW).setType("vnd.android.cursor.dir/calls").setPackage(app.getPackageName());
        ActivityInfo target = app.getPackageManager().resolveActivity(calls, 0).activityInfo;
        assertEquals(DialtactsActivity.class.getName(), target.name);
        // setClassName makes the intent explicit for the start.
        Activity main = StartTest.start(calls.setClassName(app, target.name));
        ShadowLooper.idleMainLooper();
        // The call log intent opens the main screen on tab 1.
        assertEquals(1, ((ViewPager) main.findViewById(R.id.lists_pager)).getCurrentItem());
    }

    @Test
    public void searchOpensTakesTheQueryAndCloses() throws Exception {
        activity.findViewById(R.id.actionBarSearchButton).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.actionBarSearchMode).getVisibility());
        // The search fragment is looked up by its tag "search" in the support fragment manager.
        GlobalSearchFragment search = (GlobalSearchFragment) ((FragmentActivity) activity).getSupportFragmentManager()
                .findFragmentByTag("search");
        assertNotNull(search);
        assertTrue(search.isVisible());
        EditText field = activity.findViewById(R.id.actionBarSearchView);
        // A name's prefix, part of a number, no match.
        List<String> shown = search(field, search.getView(), "al", "Alice Martin");
        // "al" matches the start of Albert and of Alice. The wait is on Alice, and Albert's row
        // and number must then be shown too, without Bob.
        assertTrue(shown.toString(), shown.containsAll(List.of("Albert Dupont", "0612345678")));
        assertFalse(shown.toString(), shown.contains("Bob Durand"));
        // Part of Albert's number 0612345678 matches him alone.
        shown = search(field, search.getView(), "06123", "Albert Dupont");
        assertTrue(shown.toString(), shown.contains("Albert Dupont"));
        assertFalse(shown.toString(), shown.contains("Alice Martin"));
        // A query with no match waits for the "No results" row.
        shown = search(field, search.getView(), "zz", "No results");
        assertFalse(shown.toString(), shown.contains("Albert Dupont"));
        // Back leaves search: normal bar shown, fragment hidden, field cleared.
        activity.onBackPressed();
        ShadowLooper.idleMainLooper();
        assertEquals(View.GONE, activity.findViewById(R.id.actionBarSearchMode).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.actionBarNormalMode).getVisibility());
        assertFalse(search.isVisible());
        assertEquals("", field.getText().toString());
    }

    /** Types the query and waits for the row expected to show: the search's loaders run in the background. */
    private static List<String> search(EditText field, View results, String query, String expected) throws Exception {
        field.setText(query);
        // Polls until the expected row is shown. The texts returned are read afterwards, so they
        // include whatever rows have loaded by then.
        TestApp.waitFor(() -> TestApp.texts(results, new ArrayList<>()).contains(expected));
        return TestApp.texts(results, new ArrayList<>());
    }

    /** Opens the overflow menu and picks the entry of this title. */
    private void choose(String title) {
        activity.findViewById(R.id.actionBarMenuAnchor).performClick();
        ShadowLooper.idleMainLooper();
        // The anchor click opens a popup, taken as the latest popup window the shadow application
        // saw.
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        ListView list = findList(popup.getContentView());
        List<String> items = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // The adapter's items are MenuItems, and their titles are listed in position order so
            // a title maps to its position.
            items.add(String.valueOf(((android.view.MenuItem) list.getAdapter().getItem(i)).getTitle()));
        }
        int item = items.indexOf(title);
        assertTrue(title + " not in " + items, item >= 0);
        // The row view from getView is passed with the position used as both position and id.
        list.performItemClick(list.getAdapter().getView(item, null, list), item, item);
        // The popup is dismissed, so it is not left open when the next choose opens another.
        popup.dismiss();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void overflowMenuOpensItsDestinations() throws Exception {
        while (nextStarted() != null) { }
        choose(app.getString(R.string.menu_call_settings));
        assertEquals(DialerSettingsActivity.class.getName(), nextStarted().getComponent().getClassName());
        // This menu title is formatted with the app's alternative name.
        choose(app.getString(R.string.mainNav_orangeNews_menuOptions, app.getString(R.string.app_alternative_name)));
        assertEquals(OrangeNewsActivity.class.getName(), nextStarted().getComponent().getClassName());
        choose(app.getString(R.string.menu_help_and_feedback));
        assertEquals(DialerHelpActivity.class.getName(), nextStarted().getComponent().getClassName());
        // Once the configuration offers a feature, the slideshow presents it.
        MultiServiceConfig.getInstance().antispamService.applyState(ServiceConfig.State.AVAILABLE);
        choose(app.getString(R.string.menu_discover_our_features));
        // The slideshow is started with EXTRA_COMING_FROM_MENU set to true.
        assertTrue(nextStarted().getBooleanExtra("EXTRA_COMING_FROM_MENU", false));
        // On the favourites tab: how to manage them.
        choose(app.getString(R.string.menu_manage_favorites));
        // The popup activity is built from the intent the menu started, and its title names
        // favourites management.
        Activity popup = Robolectric.buildActivity(ODPopup.class, nextStarted()).setup().get();
        assertEquals(app.getString(R.string.manage_favorites_title),
                ((TextView) popup.findViewById(R.id.popupTitle)).getText().toString());
        // On the call history tab, with calls: the calls are to be picked for deletion.
        // The call history's background tasks run at once, as its cursors are swapped on the
        // main thread on a device.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // The test provider is registered before the missed call is added at the current time.
        CallLogTestProvider.register();
        CallLogTestProvider.addCall(app, "0612345678", CallLog.Calls.MISSED_TYPE, System.currentTimeMillis());
        ((ViewPager) activity.findViewById(R.id.lists_pager)).setCurrentItem(1);
        ShadowLooper.idleMainLooper();
        // The call history loads in the background.
        TestApp.waitFor(() -> ((DialtactsActivity) activity).mainFragment.getCallLogFragment().hasItems());
        choose(app.getString(R.string.menu_delete_call_logs));
        // Delete mode shows its bar with nothing selected yet.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.actionBarDeleteMode).getVisibility());
        assertEquals("0 selected", ((TextView) activity.findViewById(R.id.actionBarDeleteTitle)).getText().toString());
    }

    /**
     * Depth-first search that returns the first ListView found, or null when the tree has none.
     */
    private static ListView findList(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView found = findList(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
