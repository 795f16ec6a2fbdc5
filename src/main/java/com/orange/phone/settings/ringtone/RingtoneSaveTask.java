/*
 * Saves a list item's bundled sound as the device ringtone off the main thread. On Android 10 and
 * later the sound is written through the media store. On older versions it is copied into the
 * app's external ringtones folder and registered there. The resulting uri becomes the default
 * ringtone, and the title the system then reports goes to the callback on the main thread. If a
 * consent error was recorded, that error goes to the callback instead.
 */
package com.orange.phone.settings.ringtone;

import android.app.RecoverableSecurityException;
import android.content.Context;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.provider.MediaStore;

import com.orange.phone.util.VersionUtils;

import java.io.File;

final class RingtoneSaveTask extends AsyncTask {
    private final RingtoneItem item;
    private final RingtoneSaveCallback callback;
    private RecoverableSecurityException pendingException;

    RingtoneSaveTask(RingtoneItem item, RingtoneSaveCallback callback) {
        this.item = item;
        this.callback = callback;
    }

    protected String saveInBackground(Context... params) {
        final Context context = params[0];
        final String fileName = item.getName();

        final Uri audioUri;
        if (VersionUtils.isAtLeastQ()) {
            try {
                audioUri = AndroidRingtone.saveToMediaStore(context, item.getName(), item.getId());
            } catch (RecoverableSecurityException ex) {
                // Kept for deliverResult on the main thread; returning early skips setting the
                // default ringtone.
                pendingException = ex;
                return null;
            }
        } else {
            //Methods available on API versions ≤ Android 9 (API level 28).

            String path = context.getExternalFilesDir(Environment.DIRECTORY_RINGTONES).getAbsolutePath();
            File ringtoneFile = RingtoneActivity.copyRawResource(context, path, fileName +".mp3", item.getId());

            Uri collection = MediaStore.Audio.Media.getContentUriForPath(ringtoneFile.getAbsolutePath());
            audioUri = AndroidRingtone.findOrInsertUri(context, path, ringtoneFile, collection, fileName);

        }

        RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_RINGTONE, audioUri);
        // Reports the default's title as read back from the system, not the item's name.
        return RingtoneActivity.getDefaultRingtoneTitle(context);
    }

    protected void deliverResult(String result) {
        if (pendingException != null) callback.onPermissionRequired(item, pendingException);
        else callback.onSaved(result);
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return this.saveInBackground((Context[])params);
    }

    @Override
    protected void onPostExecute(Object result) {
        this.deliverResult((String)result);
    }
}
