/*
 * Deletes one theme's folder, the themes root followed by the theme id, on a background thread,
 * then passes the boolean outcome to an optional listener when the task finishes.
 */
package com.orange.phone.themes;

import android.content.Context;
import android.os.AsyncTask;

import java.io.File;

final class DeleteThemeTask extends AsyncTask<Void, Void, Boolean> {
    final Context context;
    final DeleteListener listener;
    final int themeId;

    DeleteThemeTask(Context context, int themeId, DeleteListener listener) {
        this.context = context;
        this.themeId = themeId;
        this.listener = listener;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        String message = "Deleting folder " + ThemeUtils.getThemesRoot(this.context) + this.themeId;
        // True only when the folder itself was removed; a folder that does not exist also yields
        // false.
        return Boolean.valueOf(ThemeUtils.deleteRecursively(new File(ThemeUtils.getThemesRoot(this.context) + this.themeId)));
    }

    @Override
    protected void onPostExecute(Boolean success) {
        notifyListener(success);
    }

    protected void notifyListener(Boolean success) {
        DeleteListener deleteListener = this.listener;
        // With a null listener the result is simply dropped.
        if (deleteListener != null) {
            deleteListener.onResult(success.booleanValue());
        }
    }
}
