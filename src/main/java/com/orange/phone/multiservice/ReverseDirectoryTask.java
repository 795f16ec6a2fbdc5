/*
 * Runs one reverse-directory query off the main thread and passes the result to a listener.
 * doInBackground calls queryReverseDirectory with the account, SIM options and cache/server flags
 * captured at construction; onPostExecute, which AsyncTask runs on the main thread, hands the
 * result on through notifyListener, null included.
 */
package com.orange.phone.multiservice;

import android.content.Context;
import android.os.AsyncTask;

import com.orange.phone.reversedirectory.ReverseDirectoryInfo;
import com.orange.phone.reversedirectory.ReverseDirectorySettings;
import com.orange.phone.util.SimInfo;

final class ReverseDirectoryTask extends AsyncTask<Void, Void, ReverseDirectoryInfo> {
    final boolean allowServer;
    final Context context;
    final ReverseDirectoryListener listener;
    final MultiServiceAccount number;
    final SimInfo options;
    final boolean useCache;

    ReverseDirectoryTask(
            Context context,
            MultiServiceAccount number,
            SimInfo options,
            boolean useCache,
            boolean allowServer,
            ReverseDirectoryListener listener) {
        this.context = context;
        this.number = number;
        this.options = options;
        this.useCache = useCache;
        this.allowServer = allowServer;
        this.listener = listener;
    }

    /**
     * Blocks on the query, so it belongs on the worker thread AsyncTask gives doInBackground.
     */
    protected ReverseDirectoryInfo doInBackground(Void... arg0) {
        return ReverseDirectorySettings.getInstance(this.context)
                .queryReverseDirectory(this.context, this.number, this.options, this.useCache, this.allowServer);
    }

    protected void onPostExecute(ReverseDirectoryInfo info) {
        notifyListener(info);
    }

    /**
     * A null listener is allowed; the result is then dropped.
     */
    protected void notifyListener(ReverseDirectoryInfo info) {
        String str = MultiserviceRequests.TAG;
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("we got a reverse directory number for ");
        stringBuilder.append(this.number.getNumber());
        if (this.listener != null) {
            this.listener.onReverseDirectoryInfo(info);
        }
    }
}
