/*
 * Robolectric tests of spheres: the settings provider and its change notifications, switching the
 * current sphere from the main screen title with the hourglass overlay, the upgrade of a version 3
 * settings database, and the favourites sync after a contact's lookup key changes. Tests that need
 * SIM spheres register phone accounts through registerSim, which records them in sims. The @After
 * method unregisters them and refreshes the spheres, because the SphereManager singleton is shared
 * by every test in the process. It then waits for the main screen's reloads.
 */
package com.orange.phone.sphere;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.ContactsContract;
import android.telecom.PhoneAccount;
import android.telecom.PhoneAccountHandle;
import android.telecom.TelecomManager;
import android.widget.TextView;

import com.orange.labs.dialler.R;
import com.orange.phone.DialtactsActivity;
import com.orange.phone.TestApp;
import com.orange.phone.TestContacts;
import com.orange.phone.provider.FavoritesSyncService;
import com.orange.phone.provider.NotFavoritesDbHelper;
import com.orange.phone.sphere.provider.OdSphereProvider;
import com.orange.phone.sphere.provider.SettingsContract;
import com.orange.phone.sphere.provider.SphereSettings;
import com.orange.phone.util.SphereRegistrar;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Spheres: the line calls go out from, kept by the sphere provider and switched from the main
 * screen's title, with an hourglass while the screen is rebuilt.
 */
@RunWith(RobolectricTestRunner.class)
public class SphereTest {

    /**
     * Set up again for each test, since JUnit makes a new instance per test method.
     */
    private final Application app = TestApp.afterFirstUse();
    private final List<PhoneAccountHandle> sims = new ArrayList<>();

    /**
     * The sphere manager outlives the test (one process for all tests): the SIMs are taken out
     * again and the spheres registered anew, as when the accounts change.
     */
    @After
    public void removeSims() throws InterruptedException {
        for (PhoneAccountHandle sim : sims) {
            app.getSystemService(TelecomManager.class).unregisterPhoneAccount(sim);
        }
        // With the SIM accounts gone, the refresh rebuilds the spheres without them.
        SphereRegistrar.refreshSpheres(app);
        // The main screen, which follows the spheres, loads its lists again: they end with the test.
        TestApp.waitForLoads();
    }

    @Test
    public void providerKeepsTheSettingsAndTellsObservers() {
        Uri settings = SettingsContract.getSettingsUri(app);
        // The one row keyed sphere_color_sim_2; its value is "0" before any update.
        try (Cursor cursor = app.getContentResolver().query(settings, null, "key=?", new String[]{"sphere_color_sim_2"}, null)) {
            assertTrue(cursor.moveToFirst());
            assertEquals("0", cursor.getString(cursor.getColumnIndexOrThrow("value")));
        }
        // A one-element array lets the anonymous observer set a flag that the test reads
        // afterwards.
        boolean[] told = {false};
        // With notifyForDescendants false, only a change notified on this exact URI sets the flag.
        app.getContentResolver().registerContentObserver(settings, false, new ContentObserver(new Handler(Looper.getMainLooper())) {
            @Override
            public void onChange(boolean selfChange) {
                told[0] = true;
            }
        });
        ContentValues values = new ContentValues();
        values.put("value", "7");
        // The update changes exactly the one existing row.
        assertEquals(1, app.getContentResolver().update(settings, values, "key=?", new String[]{"sphere_color_sim_2"}));
        // The observer's handler is on the main looper, so onChange runs only when that looper is
        // idled.
        ShadowLooper.idleMainLooper();
        assertTrue(told[0]);
        // A key that the settings do not hold is not added.
        assertEquals(0, app.getContentResolver().update(settings, values, "key=?", new String[]{"no_such_key"}));
        // An insert must throw IllegalArgumentException; fail() is reached only if it does not.
        try {
            app.getContentResolver().insert(settings, values);
            fail();
        } catch (IllegalArgumentException expected) {
        }
    }

    /**
     * Registers an enabled account under the telephony connection service component, with the
     * call-provider and SIM-subscription capabilities, and records its handle for teardown.
     */
    private PhoneAccountHandle registerSim(TelecomManager telecom, String id, String label) {
        PhoneAccountHandle handle = new PhoneAccountHandle(new ComponentName("com.android.phone",
                "com.android.services.telephony.TelephonyConnectionService"), id);
        telecom.registerPhoneAccount(PhoneAccount.builder(handle, label)
                .setCapabilities(PhoneAccount.CAPABILITY_CALL_PROVIDER | PhoneAccount.CAPABILITY_SIM_SUBSCRIPTION)
                .setIsEnabled(true).build());
        sims.add(handle);
        return handle;
    }

    @Test
    public void titleSwitchesToTheOtherSimUnderAnHourglass() {
        TelecomManager telecom = app.getSystemService(TelecomManager.class);
        registerSim(telecom, "8933010000000000001", "SIM 1");
        registerSim(telecom, "8933010000000000002", "SIM 2");
        // The phone accounts changed: the spheres are registered again, one a SIM.
        SphereRegistrar.refreshSpheres(app);
        SphereManager spheres = SphereManager.getInstance();
        // One sphere per registered SIM, with the ids sim_1 and sim_2.
        assertTrue(spheres.hasSphere("sim_1") && spheres.hasSphere("sim_2"));

        TestContacts.install();
        DialtactsActivity main = Robolectric.buildActivity(DialtactsActivity.class).setup().get();
        // The current sphere's id before the click, compared with the one after it.
        String before = spheres.getId2();
        TextView title = main.findViewById(R.id.actionBarSphereTitle);
        assertEquals(spheres.getCurrentSphere().getName(), title.getText().toString());
        // With two SIM spheres to switch between, the title is expected to be clickable.
        assertTrue(title.isEnabled());
        title.performClick();

        String after = spheres.getId2();
        assertNotEquals(before, after);
        // The new current sphere is also saved in SphereSettings.
        assertEquals(after, SphereSettings.getInstance(app).getSphere());
        Intent hourglass = shadowOf(app).getNextStartedActivity();
        // Started activities are skipped until the hourglass overlay is reached.
        while (!OverlayProgressBarActivity.class.getName().equals(hourglass.getComponent().getClassName())) {
            hourglass = shadowOf(app).getNextStartedActivity();
        }
        OverlayProgressBarActivity overlay = Robolectric.buildActivity(OverlayProgressBarActivity.class, hourglass).setup().get();
        // Back does not dismiss the hourglass; only a stop does.
        overlay.onBackPressed();
        assertTrue(!overlay.isFinishing());
        // The rebuilt screen's first layout stops the hourglass.
        OverlayProgressBarActivity.stopHourglass(app);
        // The stop is delivered on the main looper.
        ShadowLooper.idleMainLooper();
        assertTrue(overlay.isFinishing());
    }

    @Test
    public void hourglassGivesUpAfterOneSecond() {
        // The overlay is started directly with its start action, with no sphere switch behind it.
        Intent start = new Intent(app, OverlayProgressBarActivity.class).setAction("action_start_hourglass");
        OverlayProgressBarActivity overlay = Robolectric.buildActivity(OverlayProgressBarActivity.class, start).setup().get();
        assertTrue(!overlay.isFinishing());
        // Advancing the paused main looper by one second runs the overlay's timeout, which
        // finishes it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(overlay.isFinishing());
    }

    @Test
    public void settingsOfAVersion3DatabaseAreKeptUnderTheirNewKeys() {
        // The database as version 3 left it, before the provider of this version first opens it.
        app.deleteDatabase("sphere.db");
        // Builds the old file by hand: one key/value table with two keys that are renamed, one
        // that stays and one unknown key. Version 3 is set so the provider upgrades the file when
        // it first opens it.
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(app.getDatabasePath("sphere.db"), null);
        old.execSQL("CREATE TABLE sphere (key TEXT NOT NULL PRIMARY KEY, value TEXT)");
        old.execSQL("INSERT INTO sphere VALUES ('sphere_name_1', 'Perso'), ('sphere_themeId_1', '7'),"
                + " ('sphere_color_sim_2', '3'), ('sphere_gone', 'x')");
        old.setVersion(3);
        old.close();
        // The authority comes from the settings URI so the resolver sends the query to this new
        // provider instance.
        ProviderInfo info = new ProviderInfo();
        info.authority = SettingsContract.getSettingsUri(app).getAuthority();
        Robolectric.buildContentProvider(OdSphereProvider.class).create(info);

        Map<String, String> settings = new HashMap<>();
        try (Cursor cursor = app.getContentResolver().query(SettingsContract.getSettingsUri(app), null, null, null, null)) {
            while (cursor.moveToNext()) {
                settings.put(cursor.getString(cursor.getColumnIndexOrThrow("key")),
                        cursor.getString(cursor.getColumnIndexOrThrow("value")));
            }
        }
        // Renamed keys keep their values: sphere_name_1 becomes sphere_name_sim_1, and
        // sphere_themeId_1 becomes sphere_current_themeId_default.
        assertEquals("Perso", settings.get("sphere_name_sim_1"));
        assertEquals("7", settings.get("sphere_current_themeId_default"));
        // Keys of version 3 that were not renamed go; the others are back at their defaults.
        assertEquals("0", settings.get("sphere_color_sim_2"));
        assertFalse(settings.containsKey("sphere_gone") || settings.containsKey("sphere_name_1"));
    }

    @Test
    public void favouritesSyncFollowsAContactWhoseKeyChanged() throws Exception {
        TelecomManager telecom = app.getSystemService(TelecomManager.class);
        registerSim(telecom, "8933010000000000001", "SIM 1");
        registerSim(telecom, "8933010000000000002", "SIM 2");
        SphereRegistrar.refreshSpheres(app);
        TestContacts contacts = TestContacts.install();
        long bob = contacts.addContact("Bob", "0622222222");
        ContentValues starred = new ContentValues();
        starred.put("starred", 1);
        // Bob is starred through a selection on his id.
        app.getContentResolver().update(ContactsContract.Contacts.CONTENT_URI, starred, "_id = " + bob, null);
        // Bob is a favourite of the first SIM only; then his contact is merged with another one.
        NotFavoritesDbHelper favourites = NotFavoritesDbHelper.getInstance(app);
        // Bob is excluded from sim_2 under the lookup key "lookup" plus his id.
        favourites.blacklistContact(app, "lookup" + bob, "sim_2");
        ContentValues merged = new ContentValues();
        // The merged lookup key puts a new part before the old one, separated by a dot.
        merged.put("lookup", "lookup9.lookup" + bob);
        app.getContentResolver().update(ContactsContract.Contacts.CONTENT_URI, merged, "_id = " + bob, null);

        // The sync is enqueued as job 2000 on FavoritesSyncService; the test checks the pending
        // job, then runs the work itself with the sync action.
        FavoritesSyncService.enqueueSync(app);
        JobInfo job = app.getSystemService(JobScheduler.class).getPendingJob(2000);
        assertEquals(FavoritesSyncService.class.getName(), job.getService().getClassName());
        TestApp.runWork(FavoritesSyncService.class, new Intent("ACTION_SYNC_FAVORITE"));

        // The exclusion now follows the new lookup key: still excluded from sim_2, allowed in
        // sim_1, and sim_2 holds exactly one entry.
        assertFalse(favourites.isAllowedInSphere(app, "lookup9.lookup" + bob, "sim_2"));
        assertTrue(favourites.isAllowedInSphere(app, "lookup9.lookup" + bob, "sim_1"));
        assertEquals(1, favourites.getContactsForSphere("sim_2").size());
    }
}
