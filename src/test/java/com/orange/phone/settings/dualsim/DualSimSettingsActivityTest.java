/*
 * Checks two things on the dual SIM screen. Its switch turns on one SIM per sphere in
 * DualSimManager. Renaming the first SIM through its edit dialog updates both the manager's
 * account name and the name SphereManager looks up for sim_1. The manager is set off first so that
 * the switch click has a state to change. The looper is idled so the click's posted work has run
 * before the check.
 */
package com.orange.phone.settings.dualsim;

import static com.orange.phone.settings.SettingsViews.tapInDialog;
import static com.orange.phone.settings.SettingsViews.typeInDialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.orange.labs.dialler.R;
import com.orange.phone.StartTest;
import com.orange.phone.TestApp;
import com.orange.phone.sphere.SphereManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * The dual SIM experience is turned on and a SIM renamed from its screen.
 */
@RunWith(RobolectricTestRunner.class)
public class DualSimSettingsActivityTest {

    @Test
    public void switchedOnAndASimRenamed() throws Exception {
        Application app = TestApp.afterFirstUse();
        TestApp.withSim();
        DualSimManager manager = DualSimManager.getInstance(app);
        manager.setUsingOneSimPerSphere(false);
        Activity screen = StartTest.start(new Intent(app, DualSimSettingsActivity.class));

        screen.findViewById(R.id.switchEnableDualSimExperience).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(manager.isUsingOneSimPerSphere());

        // The edit button is looked up inside the sim1 sphere view, because each sphere view has a
        // button with the same id.
        screen.findViewById(R.id.sphere_sim1).findViewById(R.id.sphere_edit_button_id).performClick();
        typeInDialog("Work");
        tapInDialog("OK");
        assertEquals("Work", manager.getSim1AccountName());
        assertEquals("Work", SphereManager.getInstance().lookupName("sim_1"));
    }
}
