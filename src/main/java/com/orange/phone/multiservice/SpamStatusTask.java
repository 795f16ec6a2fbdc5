/*
 * Gathers spam statuses for several accounts on a background thread and reports one result per
 * account to an optional listener. Numbers with a usable stored status are answered from
 * NumberInfoManager. The others get a provisional status, from the top spam list or newly created,
 * which is marked noData and stored, and only those numbers are sent to SpamApi in one request.
 * Downloaded statuses replace provisional ones before delivery on the main thread.
 */
package com.orange.phone.multiservice;

import android.content.Context;
import android.os.AsyncTask;

import com.orange.phone.spam.SpamApi;
import com.orange.phone.spam.SpamStatus;
import com.orange.phone.util.SimInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class SpamStatusTask extends AsyncTask<Void, Void, Map<String, SpamStatus>> {
    final Context context;
    final List<MultiServiceAccount> numbers;
    final SimInfo simInfo;
    final boolean forceRefresh;
    final boolean useCache;
    final SpamStatusListener listener;

    SpamStatusTask(Context context,
                   List<MultiServiceAccount> numbers,
                   SimInfo simInfo,
                   final boolean forceRefresh,
                   boolean useCache,
                   SpamStatusListener listener) {
        this.context = context;
        this.numbers = numbers;
        this.simInfo = simInfo;
        this.forceRefresh = forceRefresh;
        this.useCache = useCache;
        this.listener = listener;
    }

    @Override
    protected Map<String, SpamStatus> doInBackground(Void... params) {
        Map<String, SpamStatus> results = new HashMap<>();
        NumberInfoManager nl = NumberInfoManager.getInstance(context);
        //extract from this.numbers the new numbers
        List<String> newNumbers = new ArrayList<>();
        SpamStatus status;
        for (MultiServiceAccount number : numbers) {
            status = nl.getSpamStatus(number);
            // A stored status is reused only if it exists, has no error, and is not an offline
            // status unless the user chose it; an offline status without a user choice is fetched
            // again.
            if (status == null || status.error || (status.hasOfflineStatus() && !status.userChoice)) {
                status = nl.getTopSpamListStatus(number);
                String key = number.getNumber();
                // A top spam list hit goes into the results as a provisional answer. A newly
                // created status is stored but left out of the results, so that number is
                // delivered as null unless the download returns it.
                if (status != null) {
                    results.put(key, status);
                    status.noData = true;
                    nl.setSpamStatus(number, status);
                }
                else {
                    status = new SpamStatus(context, number);
                    status.noData = true;
                    nl.setSpamStatus(number, status);
                }
                newNumbers.add(key);
            } else
                results.put(number.getNumber(), status);

        }

        //only ask Multiservice for the spam status of new numbers
        Map<String, SpamStatus> downloadedStatus = SpamApi.getSpamStatus2(context, newNumbers.toArray(new String[0]), simInfo, forceRefresh, useCache);

        //include downloaded status over existing status
        results.putAll(downloadedStatus);

        // Each number maps to its downloaded status where one exists, otherwise to its stored or
        // provisional one.
        return results;
    }

    @Override
    protected void onPostExecute(Map<String, SpamStatus> downloadedStatus) {
        deliverResults(downloadedStatus);
    }

    protected void deliverResults(Map<String, SpamStatus> downloadedStatus) {
        String msg = "we downloaded a status for " + numbers.toString();
        if (listener != null) {
            // The listener is called once per account, in list order, with null for numbers that
            // have no status; a duplicated account gets repeated calls.
            for (MultiServiceAccount num : numbers) {
                SpamStatus status = downloadedStatus.get(num.getNumber());
                if (status == null) {
                    listener.onSpamStatus(null);
                } else {
                    msg = "downloaded " + status;
                    listener.onSpamStatus(status);
                }
            }
        }
    }
}
