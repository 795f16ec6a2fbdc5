/*
 * Deletes the folders of several themes on a background thread, then reports one combined boolean
 * to an optional listener when the task finishes.
 */
package com.orange.phone.themes;

import android.content.Context;
import android.os.AsyncTask;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

final class DeleteThemesTask extends AsyncTask<Void, Void, Boolean> {
    final Context context;
    final DeleteListener listener;
    final ArrayList<Integer> themeIds;

    DeleteThemesTask(ArrayList<Integer> themeIds, Context context, DeleteListener listener) {
        this.themeIds = themeIds;
        this.context = context;
        this.listener = listener;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        Iterator<Integer> it = this.themeIds.iterator();
        // Starts as true, so an empty id list reports success; any failed folder flips it to
        // false, but the loop still deletes the remaining ones.
        boolean success = true;
        while (it.hasNext()) {
            int themeId = it.next().intValue();
            String message = "Deleting folder " + ThemeUtils.getThemesRoot(this.context) + themeId;
            // Each path is the themes root plus the id, for example .../files/themes/12.
            if (!ThemeUtils.deleteRecursively(new File(ThemeUtils.getThemesRoot(this.context) + themeId))) {
                success = false;
            }
        }
        return Boolean.valueOf(success);
    }

    @Override
    protected void onPostExecute(Boolean success) {
        notifyListener(success);
    }

    protected void notifyListener(Boolean success) {
        DeleteListener deleteListener = this.listener;
        // Without a listener the combined result is discarded.
        if (deleteListener != null) {
            deleteListener.onResult(success.booleanValue());
        }
    }
}
