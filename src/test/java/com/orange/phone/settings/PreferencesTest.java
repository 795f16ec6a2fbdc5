/*
 * Opens the settings screens as a user would, through the SettingsViews tap helpers, and then
 * checks two things: the stored value, in UserSettingsManager, Settings.System or
 * MultiServiceConfig, and the behaviour that follows from it elsewhere. That behaviour covers
 * blocked calls, the block and report lists, the launcher's opening screen, the online services,
 * vibration on call events, sorting and filtering of the contacts list, and voicemail counting.
 * Some effects arrive only after later looper turns, so those tests poll: each pass sleeps or
 * parks briefly, idles the main looper and checks again, with a bounded number of passes before
 * the final assert. The h1400dp qualifier gives every test the same tall screen.
 */
package com.orange.phone.settings;

import static com.orange.phone.settings.SettingsViews.tap;
import static com.orange.phone.settings.SettingsViews.tapInDialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.Vibrator;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.provider.VoicemailContract;
import android.telecom.Call;
import android.telecom.DisconnectCause;
import android.telecom.TelecomManager;
import android.view.View;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.orange.incallui.Telecom;
import com.orange.labs.dialler.R;
import com.orange.phone.StartTest;
import com.orange.phone.TestApp;
import com.orange.phone.multiservice.NumberInfoManager;
import com.orange.phone.settings.multiservice.MultiServiceConfig;
import com.orange.phone.settings.multiservice.ServiceConfig;
import com.orange.phone.spam.SpamApi;
import com.orange.phone.TestContacts;
import com.orange.phone.calllog.CallLogQueryHandler;
import com.orange.phone.calllog.CallLogTestProvider;
import com.orange.phone.dialpad.DialpadActivity;
import com.orange.phone.list.contacts.ContactsFragment;
import com.orange.phone.list.contacts.ContactsFragmentTest;
import com.orange.phone.settings.voicemail.VoicemailItem;
import com.orange.phone.settings.voicemail.VoicemailSettingsPreferenceActivity;
import com.orange.phone.termsandconditions.TermsAndConditionsManager;
import com.orange.phone.util.BlockManager;
import com.orange.phone.util.CallCallback;
import com.orange.phone.util.InitiateCallUtil;
import com.orange.phone.util.SimInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVibrator;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.LockSupport;

/**
 * The preferences of the settings screens save what the user chooses, and the app follows them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1400dp")
public class PreferencesTest {

    private Application app;
    /**
     * The user settings singleton, read back to show that each tap was saved.
     */
    private UserSettingsManager settings;

    @Before
    public void setUp() {
        app = TestApp.afterFirstUse();
        // Before every test, the shadow TelecomManager reports this app as the default dialer.
        shadowOf(app.getSystemService(TelecomManager.class)).setDefaultDialerPackage(app.getPackageName());
        settings = UserSettingsManager.getInstance();
    }

    @Test
    public void blockingSwitchesSaveAndStopCallsToUnknownNumbers() throws Exception {
        Activity blocking = StartTest.start(new Intent(app, CallBlockingSettingsActivity.class));
        // Each tap turns on one switch, and the asserts read both switches back from the manager
        // straight away.
        tap(blocking, app.getString(R.string.settingsCallBlocking_blockPrivateCalls_title));
        tap(blocking, app.getString(R.string.settingCallBlocking_block_unknown_numbers_outgoing));
        assertTrue(settings.isBlockHiddenNumbersEnabled());
        assertTrue(settings.isBlockNumbersNotInAddressBookForOutgoingCalls());

        // A one-element array, because the anonymous callback can only capture effectively final
        // locals; it writes its flag through the array.
        boolean[] blocked = {false};
        // No contacts are installed in this test, so the number is in no address book and the
        // outgoing rule for unknown numbers applies.
        InitiateCallUtil.placeCallWithHandle(app, null, false, "0612345678", new CallCallback() {
            @Override
            public void onCallPlaced() {
            }

            @Override
            public void onBlocked() {
                blocked[0] = true;
            }
        });
        // The flag is read right after placeCallWithHandle returns, so onBlocked must run before
        // that return, not on a later looper turn.
        assertTrue(blocked[0]);
        // No call reached telecom.
        assertTrue(shadowOf(app.getSystemService(TelecomManager.class)).getAllOutgoingCalls().isEmpty());
    }

    /** The block list takes a typed number, refuses an emergency number and ignores an empty entry. */
    @Test
    public void blockListAddsANumberButNoEmergencyNumberNorAnEmptyEntry() throws Exception {
        Activity blocking = StartTest.start(new Intent(app, CallBlockingSettingsActivity.class));
        tap(blocking, app.getString(R.string.settingsCallBlocking_blockList_title));
        // Tapping the row only asks for the list screen; starting it takes the intent from the
        // shadow's queue.
        Activity blockList = StartTest.start(shadowOf(blocking).getNextStartedActivity());
        RecyclerView rows = blockList.findViewById(R.id.blockedList);
        // Nothing blocked yet: the message is shown whole, across the list.
        assertTrue(SettingsViews.texts(blockList).contains(app.getString(R.string.settingsCallBlocking_blockList_emptyScreen_summary)));
        // The empty message is the list's second child and must be as wide as the list.
        assertEquals(rows.getWidth(), rows.getChildAt(1).getWidth());

        // 112 is refused with a toast; the empty entry that follows leaves the toast count at 1,
        // so it raised no second toast.
        addToBlockList(blockList, "112");
        assertEquals(app.getString(R.string.settingsCallBlocking_blockList_addNumber_no_block_emergency), ShadowToast.getTextOfLatestToast());
        addToBlockList(blockList, "");
        assertEquals(1, ShadowToast.shownToastCount());
        addToBlockList(blockList, "0612345678");
        // Waits for the adapter to reach three items: each pass sleeps 10 ms and idles the main
        // looper, for at most 300 passes, which is about 3 seconds.
        for (int i = 0; i < 300 && rows.getAdapter().getItemCount() < 3; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        NumberInfoManager numbers = NumberInfoManager.getInstance(app);
        // Block checks use the normalized form, the same form in which the number was stored.
        assertTrue(BlockManager.getInstance(app).isNumberBlocked(numbers.getNormalizedNumber("0612345678")));
        assertFalse(BlockManager.getInstance(app).isNumberBlocked(numbers.getNormalizedNumber("112")));
        // The number's row spans the list, its remove button at the far end.
        assertEquals(3, rows.getAdapter().getItemCount());
        View row = rows.getChildAt(2);
        assertEquals(rows.getWidth(), row.getWidth());
        // The space between the row's right edge and the remove button's right edge must equal the
        // end padding of the button's parent, so the button sits flush at the end of its
        // container.
        assertEquals(row.getWidth() - row.findViewById(R.id.blockedAndSpamItem_removeBtn).getRight(), ((View) row
                .findViewById(R.id.blockedAndSpamItem_removeBtn).getParent()).getPaddingEnd());
    }

    /**
     * Every entry goes through the same add dialog: open it, type the text (even when empty), then
     * press OK.
     */
    private void addToBlockList(Activity blockList, String number) {
        tap(blockList, app.getString(R.string.settingsCallBlocking_blockList_addNumber_popup_title));
        SettingsViews.typeInDialog(number);
        tapInDialog(app.getString(R.string.btn_ok));
    }

    /** My reports lists the numbers the user reported as spam, and its cross takes one off. */
    @Test
    public void myReportsListsTheReportedNumbersAndRemovesThem() throws Exception {
        MultiServiceConfig.getInstance().antispamService.setState(ServiceConfig.State.ENABLED);
        // Offline: the report is kept on the phone.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        Activity calls = StartTest.start(new Intent(app, CallSettingsActivity.class));
        tap(calls, app.getString(R.string.settingsControlCalls_myListOfReport_title));
        Activity reports = StartTest.start(shadowOf(calls).getNextStartedActivity());
        RecyclerView rows = reports.findViewById(R.id.spammedList);
        // Before any report, the empty message shows and is as wide as the list.
        assertTrue(SettingsViews.texts(reports).contains(
                app.getString(R.string.settingsControlCalls_communityReport_communityList_emptyScreen_summary)));
        assertEquals(rows.getWidth(), rows.getChildAt(0).getWidth());

        // The user reports a number, as the contact card does.
        NumberInfoManager numbers = NumberInfoManager.getInstance(app);
        // The report goes through the same call the contact card uses, with the normalized number,
        // and the list shows the number back as "0612345678".
        SpamApi.startSpamReport(app, numbers.getNormalizedNumber("0612345678"), true, null, new SimInfo(app), "FROM_CONTACT_CARD");
        // Polls the same way as the block list, up to 300 passes of 10 ms, until the empty message
        // is gone.
        for (int i = 0; i < 300 && SettingsViews.texts(reports).contains(
                app.getString(R.string.settingsControlCalls_communityReport_communityList_emptyScreen_summary)); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        View row = rows.getChildAt(0);
        assertEquals(rows.getWidth(), row.getWidth());
        assertEquals("0612345678", ((TextView) row.findViewById(R.id.blockedAndSpamItem_number)).getText().toString());

        // One looper turn after removing the only report, the empty message is back.
        row.findViewById(R.id.blockedAndSpamItem_removeBtn).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(SettingsViews.texts(reports).contains(
                app.getString(R.string.settingsControlCalls_communityReport_communityList_emptyScreen_summary)));
    }

    @Test
    public void openingScreenChoiceTakesEffectOnTheLauncher() throws Exception {
        Activity display = StartTest.start(new Intent(app, DisplayOptionsSettingsActivity.class));
        // Each opening screen: the recent calls and the contacts are tabs, the dialpad opens over them.
        for (int choice : new int[] {R.string.settings_display_options_default_screen_recent,
                R.string.settings_display_options_default_screen_contact_list, R.string.settings_display_options_default_screen_dialpad}) {
            // Open the choice, pick it, confirm; the dialog's OK button is matched by its text in
            // upper case.
            tap(display, app.getString(R.string.settings_display_options_default_screen));
            tapInDialog(app.getString(choice));
            tapInDialog(app.getString(android.R.string.ok).toUpperCase());
            // The row shows the new choice.
            assertTrue(SettingsViews.texts(display).contains(app.getString(choice)));

            // Starts the main screen from the package's launch intent, as the launcher would.
            Activity main = StartTest.start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
            // Null when the main screen started nothing, which is the case for the two tab
            // choices.
            Intent dialpad = shadowOf(main).getNextStartedActivity();
            if (choice == R.string.settings_display_options_default_screen_dialpad) {
                assertEquals(DialpadActivity.class.getName(), dialpad.getComponent().getClassName());
            } else {
                assertEquals(null, dialpad);
                // The recent calls choice lands on page 1 of the pager and the contacts choice on
                // page 2.
                assertEquals(choice == R.string.settings_display_options_default_screen_recent ? 1 : 2,
                        ((ViewPager) main.findViewById(R.id.lists_pager)).getCurrentItem());
            }
        }
    }

    @Test
    public void moreSettingsSwitchesSaveAndOnlineServicesTurnOffAndOn() throws Exception {
        // Terms are accepted first.
        TermsAndConditionsManager.getInstance().acceptTerms(app);
        MultiServiceConfig config = MultiServiceConfig.getInstance();
        // Without spam protection, the screen offers to hide its banner.
        config.antispamService.setState(ServiceConfig.State.DISABLED);
        Activity more = StartTest.start(new Intent(app, MoreSettingsActivity.class));
        tap(more, app.getString(R.string.settings_accessible_call_screen));
        tap(more, app.getString(R.string.settings_more_do_not_show_antispam_banner));
        assertTrue(settings.isAccessibleCallScreen());
        assertFalse(settings.isAntispamBannerDisplayed());

        // Deactivating marks the config as user-disabled and moves analytics to USER_DEACTIVATED.
        tap(more, app.getString(R.string.settings_deactivate_additional_features));
        assertTrue(config.isUserDisabled());
        assertEquals(ServiceConfig.State.USER_DEACTIVATED, config.analyticsService.getState());
        // Terms accepted again keep analytics off, as the user chose.
        TermsAndConditionsManager.getInstance().acceptTerms(app);
        // Lets any reaction to the new acceptance run before the state is checked again.
        ShadowLooper.idleMainLooper();
        assertEquals(ServiceConfig.State.USER_DEACTIVATED, config.analyticsService.getState());

        // Reactivating clears the user-disabled flag and sets analytics back to ENABLED.
        tap(more, app.getString(R.string.settings_activate_additional_features));
        assertFalse(config.isUserDisabled());
        assertEquals(ServiceConfig.State.ENABLED, config.analyticsService.getState());
    }

    @Test
    public void soundSwitchesWriteTheSystemAndCallSettings() throws Exception {
        Activity calls = StartTest.start(new Intent(app, CallSettingsActivity.class));
        tap(calls, app.getString(R.string.settings_sounds_and_vibration_title));
        Activity sounds = StartTest.start(shadowOf(calls).getNextStartedActivity());

        tap(sounds, app.getString(R.string.settingsSound_keypad_tones));
        // Keypad tones start on, so the tap writes 0; the default of 1 makes a missing value fail
        // the check.
        assertEquals(0, Settings.System.getInt(app.getContentResolver(), Settings.System.DTMF_TONE_WHEN_DIALING, 1));
        tap(sounds, app.getString(R.string.settingsSound_vibrate_when_answered));
        tap(sounds, app.getString(R.string.settingsSound_vibrate_when_end_call));
        // The ringer's vibration is the system's setting.
        tap(sounds, app.getString(R.string.settingsSound_vibrate_when_ringing));
        // The default of 0 makes a missing value fail, so 1 here was written by the tap.
        assertEquals(1, Settings.System.getInt(app.getContentResolver(), Settings.System.VIBRATE_WHEN_RINGING, 0));

        // The phone vibrates when the called number answers, and when the call ends.
        Telecom telecom = new Telecom();
        try {
            ShadowVibrator vibrator = shadowOf(app.getSystemService(Vibrator.class));
            telecom.add(Telecom.call("c1", Call.STATE_DIALING, "0612345678"));
            // Dialing alone does not vibrate.
            assertFalse(vibrator.isVibrating());
            telecom.update(Telecom.call("c1", Call.STATE_ACTIVE, "0612345678"));
            // The switch to ACTIVE, meaning the called number answered, starts a vibration at
            // once.
            assertTrue(vibrator.isVibrating());
            // One second on the main looper lets the vibration end before the next event.
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            assertFalse(vibrator.isVibrating());
            // A disconnect with REMOTE as its cause, meaning the other side ended the call,
            // vibrates again.
            telecom.update(Telecom.call("c1", Call.STATE_DISCONNECTED, "0612345678")
                    .setDisconnectCause(new DisconnectCause(DisconnectCause.REMOTE)));
            assertTrue(vibrator.isVibrating());
        } finally {
            telecom.unbind();
        }
    }

    @Test
    public void displayOptionsSortFilterAndGroupTheContactsList() throws Exception {
        TestContacts contacts = TestContacts.install();
        // Bob and Alice have numbers, Chloe has none, so Chloe shows only once the filter allows
        // contacts without a number.
        long bob = contacts.addContact("Bob Durand", "0612345678");
        long alice = contacts.addContact("Alice Leroy", "0698765432");
        contacts.addContact("Chloe Mail");
        // The family name first, as the platform's provider keeps it.
        for (long id : new long[] {bob, alice}) {
            // For example "Bob Durand" splits into ["Bob", "Durand"], which gives display_name_alt
            // "Durand, Bob" and sort_key_alt "Durand Bob".
            String[] name = contacts.read("contacts", "display_name", "_id = " + id).split(" ");
            ContentValues alt = new ContentValues();
            alt.put("display_name_alt", name[1] + ", " + name[0]);
            alt.put("sort_key_alt", name[1] + " " + name[0]);
            app.getContentResolver().update(ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, id), alt, null, null);
        }
        // Bob is the only member of Family.
        contacts.addGroup("Family", bob);

        Activity display = StartTest.start(new Intent(app, DisplayOptionsSettingsActivity.class));
        tap(display, app.getString(R.string.settings_display_options_sort_and_display_list_by));
        tapInDialog(app.getString(R.string.settings_display_options_sort_by_family_name));
        tapInDialog(app.getString(android.R.string.ok).toUpperCase());
        // Sorted by family name with headers D and L; Chloe is absent because she has no number.
        assertRows(showContacts(), "D Durand, Bob", "L Leroy, Alice");

        // Contacts without a number are shown as well.
        tap(display, app.getString(R.string.settings_display_options_contact_filter));
        Activity filter = StartTest.start(shadowOf(display).getNextStartedActivity());
        tap(filter, app.getString(R.string.settings_display_options_show_not_callable_contacts));
        // Chloe has no alternative name set, so she shows as "Chloe Mail" under C.
        assertRows(showContacts(), "C Chloe Mail", "D Durand, Bob", "L Leroy, Alice");

        // With groups, the list shows the members of the group chosen above it.
        tap(display, app.getString(R.string.settings_display_options_group_of_contacts));
        ContactsFragment list = showContacts();
        list.getView().findViewById(R.id.tv_selected_group).performClick();
        // groupPopup is a private field read by reflection, so renaming it breaks this test.
        Field popupField = ContactsFragment.class.getDeclaredField("groupPopup");
        popupField.setAccessible(true);
        ListPopupWindow popup = (ListPopupWindow) popupField.get(list);
        ListView groups = popup.getListView();
        int family = 0;
        // With the contacts without a number, each group shows its count.
        while (!"Family (1)".contentEquals(((TextView) groups.getAdapter().getView(family, null, groups).findViewById(R.id.popup_text)).getText())) {
            family++;
        }
        // Clicks the row with a null view, since only the position and id are used.
        groups.performItemClick(null, family, 0);
        assertRows(list, "D Durand, Bob");
    }

    /** The contacts tab's list, as the lists screen shows it. */
    private ContactsFragment showContacts() {
        ContactsFragmentTest.Host host = Robolectric.buildActivity(ContactsFragmentTest.Host.class).setup().get();
        ContactsFragment fragment = new ContactsFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return fragment;
    }

    /** The list shows these rows (each row's letter, or "-", and name) once the background load is done. */
    private static void assertRows(ContactsFragment fragment, String... expected) {
        RecyclerView list = fragment.getView().findViewById(R.id.recycler_view);
        List<String> rows = new ArrayList<>();
        for (int wait = 0; wait < 500 && !rows.equals(Arrays.asList(expected)); wait++) {
            shadowOf(Looper.getMainLooper()).idle();
            LockSupport.parkNanos(10_000_000L);
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1080, 2000);
            rows.clear();
            for (int i = 0; i < list.getChildCount(); i++) {
                View row = list.getChildAt(i);
                TextView header = row.findViewById(R.id.contact_header);
                rows.add((header.getVisibility() == View.VISIBLE ? header.getText() : "-") + " "
                        + ((TextView) row.findViewById(R.id.contact_name)).getText());
            }
        }
        assertEquals(Arrays.asList(expected), rows);
    }

    @Test
    public void voicemailSourceSwitchedOffLeavesItsVoicemailsUncounted() throws Exception {
        // Registers the test call log provider, which receives the insert below and is queried by
        // the count.
        CallLogTestProvider.register();
        ContentValues voicemail = new ContentValues();
        voicemail.put(CallLog.Calls.NUMBER, "0612345678");
        voicemail.put(CallLog.Calls.TYPE, CallLog.Calls.VOICEMAIL_TYPE);
        voicemail.put(CallLog.Calls.DATE, System.currentTimeMillis());
        // The entry is tied to voicemail 1 through its voicemail URI.
        voicemail.put(CallLog.Calls.VOICEMAIL_URI, ContentUris.withAppendedId(VoicemailContract.Voicemails.CONTENT_URI, 1).toString());
        app.getContentResolver().insert(CallLog.Calls.CONTENT_URI, voicemail);
        // The voicemail tab found the source, which shows its voicemails.
        settings.saveVoicemails(Arrays.asList(new VoicemailItem("com.example.voicemail", true, true)));
        // With the source saved as on, its one voicemail counts as unread.
        assertEquals(1, CallLogQueryHandler.countUnreadVoicemail(app));

        Activity screen = StartTest.start(new Intent(app, VoicemailSettingsPreferenceActivity.class));
        // Tapping the source's row switches it off, and its voicemail is then left out of the
        // count.
        tap(screen, "com.example.voicemail");
        assertEquals(0, CallLogQueryHandler.countUnreadVoicemail(app));
    }
}
