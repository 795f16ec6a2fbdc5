/*
 * Turns voicemail status provider rows into VoicemailItem entries, one per distinct item, reading
 * columns in the order PROJECTION lists them.
 */
package com.orange.phone.voicemail;

import android.database.Cursor;
import android.provider.VoicemailContract;

import com.orange.phone.settings.voicemail.VoicemailItem;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class VoicemailStatusCursorParser implements CursorListParser {
    /**
     * parseCursor reads the package name at index 0 and the configuration state at index 1, so
     * those two columns must stay first.
     */
    public static final String[] PROJECTION =
            {
                    // package name
                    VoicemailContract.Status.SOURCE_PACKAGE,

                    // Configuration state.
                    VoicemailContract.Status.CONFIGURATION_STATE,

                    // Data channel state.
                    VoicemailContract.Status.DATA_CHANNEL_STATE,

                    // Voicemail notifications state.
                    VoicemailContract.Status.NOTIFICATION_CHANNEL_STATE,

                    // Settings intent.
                    VoicemailContract.Status.SETTINGS_URI,

                    // Source settings intent.
                    VoicemailContract.Status.VOICEMAIL_ACCESS_URI,
            };

    @Override
    public List parseCursor(Cursor cursor) {
        // A HashSet drops items that are equal under VoicemailItem's equals, and the returned list
        // follows hash iteration order rather than cursor order.
        Set<VoicemailItem> voicemailStatuses = new HashSet<>();
        // Rewinding before the loop makes every row be read, even if the cursor had already been
        // moved.
        cursor.moveToPosition(-1);
        while (cursor.moveToNext()) {
            String packageName = cursor.getString(0);
            // Only CONFIGURATION_STATE_OK counts as configured and every other state maps to
            // false, while each item is marked enabled.
            boolean configured = cursor.getInt(1) == VoicemailContract.Status.CONFIGURATION_STATE_OK;
            boolean enabled = true;
            VoicemailItem status;
            status = new VoicemailItem(packageName, configured, enabled);
            voicemailStatuses.add(status);
        }
        return new ArrayList<>(voicemailStatuses);
    }
}
