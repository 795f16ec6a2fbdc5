package com.orange.phone.settings;

import static com.orange.phone.settings.SettingsViews.tap;
import static com.orange.phone.settings.SettingsViews.tapInDialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.provider.Settings;
import android.telecom.TelecomManager;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import androidx.viewpager.widget.ViewPager;

import com.orange.labs.dialler.R;
import com.orange.phone.StartTest;
import com.orange.phone.TestApp;
import com.orange.phone.multiservice.NumberInfoManager;
import com.orange.phone.settings.multiservice.MultiServiceConfig;
import com.orange.phone.settings.multiservice.ServiceConfig;
import com.orange.phone.spam.SpamApi;
import com.orange.phone.termsandconditions.TermsAndConditionsManager;
import com.orange.phone.util.BlockManager;
import com.orange.phone.util.CallCallback;
import com.orange.phone.util.InitiateCallUtil;
import com.orange.phone.util.SimInfo;

import common.contacts.base.shared.preference.ContactDisplayPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * The preferences of the settings screens save what the user chooses, and the app follows them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1400dp")
public class PreferencesTest {

    private Application app;
    private UserSettingsManager settings;

    @Before
    public void setUp() {
        app = TestApp.afterFirstUse();
        shadowOf(app.getSystemService(TelecomManager.class)).setDefaultDialerPackage(app.getPackageName());
        settings = UserSettingsManager.getInstance();
    }

    @Test
    public void blockingSwitchesSaveAndStopCallsToUnknownNumbers() throws Exception {
        Activity blocking = StartTest.start(new Intent(app, CallBlockingSettingsActivity.class));
        tap(blocking, app.getString(R.string.settingsCallBlocking_blockPrivateCalls_title));
        tap(blocking, app.getString(R.string.settingCallBlocking_block_unknown_numbers_outgoing));
        assertTrue(settings.isBlockHiddenNumbersEnabled());
        assertTrue(settings.isBlockNumbersNotInAddressBookForOutgoingCalls());

        boolean[] blocked = {false};
        InitiateCallUtil.placeCallWithHandle(app, null, false, "0612345678", new CallCallback() {
            @Override
            public void onCallPlaced() {
            }

            @Override
            public void onBlocked() {
                blocked[0] = true;
            }
        });
        assertTrue(blocked[0]);
        assertTrue(shadowOf(app.getSystemService(TelecomManager.class)).getAllOutgoingCalls().isEmpty());
    }

    /** The block list takes a typed number, refuses an emergency number and ignores an empty entry. */
    @Test
    public void blockListAddsANumberButNoEmergencyNumberNorAnEmptyEntry() throws Exception {
        Activity blocking = StartTest.start(new Intent(app, CallBlockingSettingsActivity.class));
        tap(blocking, app.getString(R.string.settingsCallBlocking_blockList_title));
        Activity blockList = StartTest.start(shadowOf(blocking).getNextStartedActivity());
        RecyclerView rows = blockList.findViewById(R.id.blockedList);
        // Nothing blocked yet: the message is shown whole, across the list.
        assertTrue(SettingsViews.texts(blockList).contains(app.getString(R.string.settingsCallBlocking_blockList_emptyScreen_summary)));
        assertEquals(rows.getWidth(), rows.getChildAt(1).getWidth());

        addToBlockList(blockList, "112");
        assertEquals(app.getString(R.string.settingsCallBlocking_blockList_addNumber_no_block_emergency), ShadowToast.getTextOfLatestToast());
        addToBlockList(blockList, "");
        assertEquals(1, ShadowToast.shownToastCount());
        addToBlockList(blockList, "0612345678");
        for (int i = 0; i < 300 && rows.getAdapter().getItemCount() < 3; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        NumberInfoManager numbers = NumberInfoManager.getInstance(app);
        assertTrue(BlockManager.getInstance(app).isNumberBlocked(numbers.getNormalizedNumber("0612345678")));
        assertFalse(BlockManager.getInstance(app).isNumberBlocked(numbers.getNormalizedNumber("112")));
        // The number's row spans the list, its remove button at the far end.
        assertEquals(3, rows.getAdapter().getItemCount());
        View row = rows.getChildAt(2);
        assertEquals(rows.getWidth(), row.getWidth());
        assertEquals(row.getWidth() - row.findViewById(R.id.blockedAndSpamItem_removeBtn).getRight(), ((View) row
                .findViewById(R.id.blockedAndSpamItem_removeBtn).getParent()).getPaddingEnd());
    }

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
        assertTrue(SettingsViews.texts(reports).contains(
                app.getString(R.string.settingsControlCalls_communityReport_communityList_emptyScreen_summary)));
        assertEquals(rows.getWidth(), rows.getChildAt(0).getWidth());

        // The user reports a number, as the contact card does.
        NumberInfoManager numbers = NumberInfoManager.getInstance(app);
        SpamApi.startSpamReport(app, numbers.getNormalizedNumber("0612345678"), true, null, new SimInfo(app), "FROM_CONTACT_CARD");
        for (int i = 0; i < 300 && SettingsViews.texts(reports).contains(
                app.getString(R.string.settingsControlCalls_communityReport_communityList_emptyScreen_summary)); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        View row = rows.getChildAt(0);
        assertEquals(rows.getWidth(), row.getWidth());
        assertEquals("0612345678", ((TextView) row.findViewById(R.id.blockedAndSpamItem_number)).getText().toString());

        row.findViewById(R.id.blockedAndSpamItem_removeBtn).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(SettingsViews.texts(reports).contains(
                app.getString(R.string.settingsControlCalls_communityReport_communityList_emptyScreen_summary)));
    }

    @Test
    public void displayChoicesSaveSortOrderAndOpeningScreen() throws Exception {
        Activity display = StartTest.start(new Intent(app, DisplayOptionsSettingsActivity.class));
        tap(display, app.getString(R.string.settings_display_options_sort_and_display_list_by));
        tapInDialog(app.getString(R.string.settings_display_options_sort_by_family_name));
        tapInDialog(app.getString(android.R.string.ok).toUpperCase());
        ContactDisplayPreferences contacts = new ContactDisplayPreferences(app);
        assertEquals(ContactDisplayPreferences.ORDER_ALTERNATIVE, contacts.getSortOrder());
        assertEquals(ContactDisplayPreferences.ORDER_ALTERNATIVE, contacts.getDisplayOrder());

        tap(display, app.getString(R.string.settings_display_options_default_screen));
        tapInDialog(app.getString(R.string.settings_display_options_default_screen_recent));
        tapInDialog(app.getString(android.R.string.ok).toUpperCase());
        assertEquals(UserSettings.StartScreenChoice.RECENT, settings.getStartScreenChoice());
        // The row shows the new choice.
        assertTrue(SettingsViews.texts(display).contains(app.getString(R.string.settings_display_options_default_screen_recent)));

        // The app now opens on the recent calls.
        Activity main = StartTest.start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        assertEquals(1, ((ViewPager) main.findViewById(R.id.lists_pager)).getCurrentItem());
    }

    @Test
    public void moreSettingsSwitchesSaveAndOnlineServicesTurnOffAndOn() throws Exception {
        TermsAndConditionsManager.getInstance().acceptTerms(app);
        MultiServiceConfig config = MultiServiceConfig.getInstance();
        // Without spam protection, the screen offers to hide its banner.
        config.antispamService.setState(ServiceConfig.State.DISABLED);
        Activity more = StartTest.start(new Intent(app, MoreSettingsActivity.class));
        tap(more, app.getString(R.string.settings_accessible_call_screen));
        tap(more, app.getString(R.string.settings_more_do_not_show_antispam_banner));
        assertTrue(settings.isAccessibleCallScreen());
        assertFalse(settings.isAntispamBannerDisplayed());

        tap(more, app.getString(R.string.settings_deactivate_additional_features));
        assertTrue(config.isUserDisabled());
        assertEquals(ServiceConfig.State.USER_DEACTIVATED, config.analyticsService.getState());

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
        assertEquals(0, Settings.System.getInt(app.getContentResolver(), Settings.System.DTMF_TONE_WHEN_DIALING, 1));
        tap(sounds, app.getString(R.string.settingsSound_vibrate_when_answered));
        assertTrue(settings.isSoundVibrateWhenAnswered());
    }
}
