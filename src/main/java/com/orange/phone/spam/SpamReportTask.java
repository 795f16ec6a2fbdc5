/*
 * Records a user's spam verdict for a number locally, then sends it to the remote API on a
 * background thread. The verdict is stored in the NumberInfoManager and SpamDao before
 * SpamApi.reportSpam2 is attempted. The report's integer result is handed to onReportResult on the
 * main thread.
 */
package com.orange.phone.spam;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.orange.phone.database.SpamDao;
import com.orange.phone.multiservice.MultiServiceAccount;
import com.orange.phone.multiservice.NumberInfoManager;
import com.orange.phone.util.SimInfo;

/**
 * Asynchronous task to report Spam notation on given phone number.
 */
final class SpamReportTask extends AsyncTask<Void, Void, Integer> {
    final String message;
    final MultiServiceAccount service;
    final String number;
    final Context context;
    final boolean reportValue;
    final SimInfo callback;

    SpamReportTask(Context context, MultiServiceAccount service, boolean report, String number, SimInfo callback, String message) {
        this.context = context;
        this.service = service;
        reportValue = report;
        this.number = number;
        this.callback = callback;
        this.message = message;
    }

    @Override
    protected Integer doInBackground(Void... voidParam) {
        // userChoice is set to true, which ShowSpamInContactCardConfig reads as a review the user
        // gave, for example in hasReview and isReverseSpamEligible.
        SpamStatus spamStatus = new SpamStatus(context, service);
        spamStatus.isSpam = reportValue;
        // mainSpamType is set from number only when number is non-empty; otherwise it keeps
        // whatever SpamStatus was constructed with.
        if (!TextUtils.isEmpty(number)) {
            spamStatus.mainSpamType = number;
        }
        spamStatus.userChoice = true;
        NumberInfoManager.getInstance(context).setSpamStatus(service, spamStatus);
        SpamDao.getInstance().saveSpamStatus(context, service, spamStatus);
        return SpamApi.reportSpam2(context, service, callback, reportValue, number, message);
    }

    @Override
    protected void onPostExecute(Integer result) {
        onReportResult(result);
    }

    protected void onReportResult(Integer result) {
        if (result == -1) {
            String tag = SpamApi.TAG;
        } else if (result == 0) {
            String tag = SpamApi.TAG;
        } else {
            String tag = SpamApi.TAG;
            String logMessage = "setSpam(" + service + " ) : make report=" + reportValue;
        }
    }
}
