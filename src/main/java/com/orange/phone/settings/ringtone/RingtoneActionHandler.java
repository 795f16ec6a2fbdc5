/*
 * Carries list actions to the ringtone activity. A play tap starts, switches or stops the
 * activity's preview player. A selection copies the chosen tone unless it is already the default,
 * and asks for storage permission first when it is missing.
 */
package com.orange.phone.settings.ringtone;

import android.content.Context;
import android.widget.TextView;

import com.orange.phone.util.PermissionUtils;

class RingtoneActionHandler implements RingtoneActionListener {
    final RingtoneActivity activity;

    RingtoneActionHandler(RingtoneActivity activity) {
        this.activity = activity;
    }

    private void togglePlayback(int id, TextView toggleView) {
        if (!activity.mediaPlayer.isPlaying()) {
            activity.markNewPictureSeen();
            activity.playPreview(id, toggleView);
        } else {
            activity.mediaPlayer.pause();
            // Another row was playing, so it stays paused and the tapped one starts. Tapping the
            // same row again leaves it paused and sets playingResId to -1, so no row counts as
            // playing.
            if (activity.playingResId != id) {
                activity.playPreview(id, toggleView);
            } else {
                activity.playingResId = -1;
            }
        }
    }

    @Override
    public void onPlay(int resourceId, TextView toggleView) {
        togglePlayback(resourceId, toggleView);
    }

    @Override
    public void onSelect(RingtoneItem ringtoneItem) {
        selectRingtone(ringtoneItem);
    }

    private void selectRingtone(RingtoneItem ringtoneItem) {
        Context context = activity.getApplicationContext();
        if (!ringtoneItem.getName().equals(RingtoneActivity.getDefaultRingtoneTitle(context))) {
            if (!PermissionUtils.hasStoragePermissions(context)) {
                // The item id is passed as the permission request code.
                activity.requestPermissions(RingtoneActivity.storagePermissions, ringtoneItem.getId());
            } else {
                activity.copyRingtone(context, ringtoneItem);
            }
        }
    }
}
