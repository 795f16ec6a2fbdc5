/*
 * Sends one end-of-call report to the backend from an AsyncTask background thread. The constructor
 * snapshots every call attribute. doInBackground copies them into a key/value map, adds the
 * optional spam scores and user vote, and posts the map as the "addEndOfCallReport" request
 * through MultiserviceHttpClient with the given SimInfo. The response and the elapsed time are
 * only turned into strings; the task returns nothing to its caller.
 */
package com.orange.phone.endcall;

import android.content.Context;
import android.os.AsyncTask;

import com.orange.phone.multiservice.MultiserviceHttpClient;
import com.orange.phone.settings.multiservice.BackendResponse;
import com.orange.phone.util.SimInfo;

import java.util.HashMap;

final class EndCallReportTask extends AsyncTask<Void, Void, Void> {
    final String remoteParty;
    final long timestamp;
    final long localTimestamp;
    final long callDuration;
    final long ringingDuration;
    final boolean isIncoming;
    final int disconnectCause;
    final boolean isKnown;
    final boolean areNumbersAutomaticallyBlocked;
    final boolean isInBlockList;
    /**
     * Nullable; when set, it is sent as its one-letter key under "voted".
     */
    final EndCallReporter.Vote vote;
    /**
     * Each score is nullable, and a null score is left out of the request rather than sent.
     */
    final Float scamScore;
    final Float telemarketingScore;
    final Float acceptableScore;
    final Context context;
    final SimInfo prefs;

    /**
     * ringingDuration comes before callDuration in this parameter list, so callers must pass them
     * in that order, as EndCallReporter does.
     */
    EndCallReportTask(String remoteParty,
                      long timestamp,
                      long localTimestamp,
                      long ringingDuration,
                      long callDuration,
                      boolean isIncoming,
                      int disconnectCause,
                      boolean isKnown,
                      boolean isInBlockList,
                      boolean areNumbersAutomaticallyBlocked,
                      Float scamScore,
                      Float telemarketingScore,
                      Float acceptableScore,
                      EndCallReporter.Vote vote,
                      Context context,
                      SimInfo prefs) {
        super();
        this.remoteParty = remoteParty;
        this.timestamp = timestamp;
        this.localTimestamp = localTimestamp;
        this.ringingDuration = ringingDuration;
        this.callDuration = callDuration;
        this.isIncoming = isIncoming;
        this.disconnectCause = disconnectCause;
        this.isKnown = isKnown;
        this.isInBlockList = isInBlockList;
        this.areNumbersAutomaticallyBlocked = areNumbersAutomaticallyBlocked;
        this.scamScore = scamScore;
        this.telemarketingScore = telemarketingScore;
        this.acceptableScore = acceptableScore;
        this.vote = vote;
        this.context = context;
        this.prefs = prefs;
    }

    @Override
    protected Void doInBackground(Void... params) {
        // Primitive values are autoboxed here to Long, Boolean and Integer before they go into the
        // map.
        HashMap<String, Object> backEndRequestData = new HashMap<>();
        backEndRequestData.put("remoteParty", remoteParty);
        backEndRequestData.put("timestamp", timestamp);
        backEndRequestData.put("localTimestamp", localTimestamp);
        backEndRequestData.put("ringingDuration", ringingDuration);
        backEndRequestData.put("callDuration", callDuration);
        backEndRequestData.put("isIncoming", isIncoming);
        backEndRequestData.put("disconnectCause", disconnectCause);
        backEndRequestData.put("isKnown", isKnown);
        backEndRequestData.put("isInBlockList", isInBlockList);
        backEndRequestData.put("areNumbersAutomaticallyBlocked", areNumbersAutomaticallyBlocked);
        // Each score key is added only when present. EndCallReporter leaves all three scores null
        // when nothing was computed, and in that case none of them is sent.
        if (scamScore != null) {
            backEndRequestData.put("S", scamScore);
        }
        if (telemarketingScore != null) {
            backEndRequestData.put("T", telemarketingScore);
        }
        if (acceptableScore != null) {
            backEndRequestData.put("A", acceptableScore);
        }

        if (vote != null) {
            backEndRequestData.put("voted", vote.getKeyString());
        }
        // Description of the request; built but not logged
        String requestDescription = "sendEndCallRequest addEndOfCallReport : "
                + "knownContact = " + isKnown
                + " : remoteParty= " + remoteParty
                + ", timestamp= " + timestamp
                + ", localTimestamp= " + localTimestamp
                + ", callDuration= " + callDuration
                + ", ringingDuration= " + ringingDuration
                + ", isIncoming= " + isIncoming
                + ", disconnectCause= " + disconnectCause
                + ", isInBlockList= " + isInBlockList
                + ", areNumbersAutomaticallyBlocked= " + areNumbersAutomaticallyBlocked
                + ((scamScore != null) ? ",S=" + scamScore : "")
                + ((telemarketingScore != null) ? ",T=" + telemarketingScore : "")
                + ((acceptableScore != null) ? ",A=" + acceptableScore : "")
                + ((vote != null) ? ",voted=" + vote.getKey() : "");
        long start = System.currentTimeMillis();
        // Send data to web service
        BackendResponse httpResponse = MultiserviceHttpClient.sendRequest(context, "addEndOfCallReport", prefs, backEndRequestData);
        // Wall-clock milliseconds spent in sendRequest; for example, a start of 1000 and an end of
        // 1350 give 350.
        long duration = System.currentTimeMillis() - start;
        String responseDescription = "sendEndCallRequest response: " + httpResponse + " duration " + duration;

        // The Void result means onPostExecute receives nothing; the response goes no further than
        // responseDescription.
        return null;
    }
}
