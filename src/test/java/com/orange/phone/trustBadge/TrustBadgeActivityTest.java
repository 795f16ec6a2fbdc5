/*
 * One Robolectric test of the trust badge row for sending phone numbers. With the permission
 * granted beforehand the row must read granted. Clicking the row's switch must withdraw the
 * permission, show a dialog and change the row's status text to not granted. Rows are found by
 * their visible title, so the test does not depend on their position in otb_content.
 */
package com.orange.phone.trustBadge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.orange.labs.dialler.R;
import com.orange.phone.TestApp;
import com.orange.phone.settings.SendPhoneNumberPermissionManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The trust badge lists what the app uses; the user can stop sharing the numbers of the calls.
 */
@RunWith(RobolectricTestRunner.class)
public class TrustBadgeActivityTest {

    /**
     * JUnit builds a new instance for every test, so every test gets its own afterFirstUse
     * application.
     */
    private final Application app = TestApp.afterFirstUse();

    /**
     * Scans only the direct children of the list and skips children without a title view; when no
     * row matches, the test fails with the missing title.
     */
    private static View row(ViewGroup list, String title) {
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView rowTitle = list.getChildAt(i).findViewById(R.id.otb_element_title);
            if (rowTitle != null && title.contentEquals(rowTitle.getText())) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("No row " + title);
    }

    @Test
    public void turningOffNumberSharingIsStoredAndExplained() {
        // Set before the activity is built, so the first status the row shows is granted.
        SendPhoneNumberPermissionManager.getInstance(app).setPermission(true);
        TrustBadgeActivity badge = Robolectric.buildActivity(TrustBadgeActivity.class).setup().get();
        ViewGroup list = badge.findViewById(R.id.otb_content);
        String title = app.getString(R.string.otb_send_phone_number_permission_title);
        assertEquals(app.getString(R.string.otb_status_granted),
                ((TextView) row(list, title).findViewById(R.id.otb_element_status)).getText().toString());

        SwitchCompat toggle = row(list, title).findViewById(R.id.otb_element_switch);
        toggle.performClick();
        assertFalse(SendPhoneNumberPermissionManager.getInstance(app).hasPermission());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // The row is looked up again by title rather than kept from before the click, so the check
        // still holds if the list rebuilt its rows.
        assertEquals(app.getString(R.string.otb_status_not_granted),
                ((TextView) row(list, title).findViewById(R.id.otb_element_status)).getText().toString());
    }
}
