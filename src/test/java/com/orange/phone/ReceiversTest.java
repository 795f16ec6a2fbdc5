/*
 * Robolectric tests that start from the app as it is after first use. They drive the main screen's
 * restart request and the boot, locked-boot and locale-change broadcasts, then check what each
 * leaves behind: started activities, pending jobs, registered receivers and dynamic shortcuts.
 * Each step that posts work is followed by idling the main looper, so queued handlers and
 * broadcasts run before the assertions. The locale test resets the settings singleton by
 * reflection, so that its receiver is registered again inside this test.
 */
package com.orange.phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.os.Bundle;
import android.os.Looper;

import com.orange.labs.dialler.R;
import com.orange.phone.settings.DialerSettingsActivity;
import com.orange.phone.settings.UserSettingsManager;
import com.orange.phone.settings.multiservice.MultiServiceService;
import com.orange.phone.util.ThemeUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.lang.reflect.Field;

/**
 * The restart of the main screen and the boot broadcasts.
 */
@RunWith(RobolectricTestRunner.class)
public class ReceiversTest {

    private final Application app = TestApp.afterFirstUse();

    @Test
    public void restartRequestRestartsTheMainScreenThenTheScreenThatAskedForIt() {
        // The settings screen is the one asking for the restart, so it must be finishing once the
        // request is sent, and its class travels in the restart intent to be reopened later.
        Activity settings = Robolectric.buildActivity(DialerSettingsActivity.class).setup().get();
        Bundle extras = new Bundle();
        extras.putBoolean("EXTRA_RESTARTED_AFTER_THEME_CHANGE", true);
        ThemeUtils.restartMainActivity(app, extras, settings);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(settings.isFinishing());

        // Launching DialtactsActivity with this intent is what starts the screen named in it,
        // passing back the extras given to restartMainActivity, here the theme flag.
        Intent restart = shadowOf(app).getNextStartedActivity();
        assertEquals(DialtactsActivity.class.getName(), restart.getComponent().getClassName());
        assertEquals("com.orange.phone.ACTION_RESTART_MAIN_ACTIVITY", restart.getAction());
        Robolectric.buildActivity(DialtactsActivity.class, restart).setup();
        Intent reopened = shadowOf(app).getNextStartedActivity();
        assertEquals(DialerSettingsActivity.class.getName(), reopened.getComponent().getClassName());
        assertTrue(reopened.getBooleanExtra("EXTRA_RESTARTED_AFTER_THEME_CHANGE", false));

        // Another app that sends the main screen the same request opens no screen of the app.
        Robolectric.buildActivity(DialtactsActivity.class, new Intent("com.orange.phone.ACTION_RESTART_MAIN_ACTIVITY")
                .setClass(app, DialtactsActivity.class).putExtra("EXTRA_CLASS_TO_RESTART", DialerSettingsActivity.class)).setup();
        // Drains every activity this launch started; the loop ends when getNextStartedActivity
        // returns null, so a launch that started nothing also passes.
        for (Intent started; (started = shadowOf(app).getNextStartedActivity()) != null; ) {
            assertNotEquals(DialerSettingsActivity.class.getName(), started.getComponent().getClassName());
        }
    }

    @Test
    public void bootStartsTheServiceConfigFetch() {
        JobScheduler jobs = app.getSystemService(JobScheduler.class);
        // Cleared first, so any matching job found afterwards must have been scheduled by the boot
        // broadcast and not left over from app setup.
        jobs.cancelAll();
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(app.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();
        // Only the job's service component is checked, not its id or its timing constraints.
        assertTrue(jobs.getAllPendingJobs().stream().anyMatch(job -> job.getService().equals(
                new ComponentName(app, MultiServiceService.class))));
    }

    @Test
    public void lockedBootReachesItsReceiver() {
        Intent lockedBoot = new Intent(Intent.ACTION_LOCKED_BOOT_COMPLETED).setPackage(app.getPackageName());
        // The manifest declaration is checked separately because sending the broadcast below
        // asserts nothing itself; that part passes as long as the receiver runs without throwing.
        assertTrue(app.getPackageManager().queryBroadcastReceivers(lockedBoot, 0).stream()
                .anyMatch(info -> info.activityInfo.name.equals(LockedBootReceiver.class.getName())));
        app.sendBroadcast(lockedBoot);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void localeChangeRefreshesTheLauncherShortcuts() throws Exception {
        // The settings register their receiver as the app starts; this JVM's app started in its first test.
        Field instance = UserSettingsManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // Setting the static field to null lets initialize build a new instance, which registers
        // the locale receiver against this test's app.
        instance.set(null, null);
        UserSettingsManager.initialize(app);
        // AsyncTask work then runs inline on the looper, so the shortcut refresh is done by the
        // time idle returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        ShortcutManager shortcuts = app.getSystemService(ShortcutManager.class);
        // Starting with no dynamic shortcuts proves that the ones read below were added by the
        // locale broadcast; index 0 is expected to be the do-not-disturb shortcut.
        shortcuts.removeAllDynamicShortcuts();

        app.sendBroadcast(new Intent(Intent.ACTION_LOCALE_CHANGED));
        shadowOf(Looper.getMainLooper()).idle();
        ShortcutInfo dnd = shortcuts.getDynamicShortcuts().get(0);
        assertEquals(app.getString(R.string.shortcut_do_not_disturb), dnd.getShortLabel().toString());
        assertTrue(dnd.getIntent().getBooleanExtra("dnd", false));
    }
}
