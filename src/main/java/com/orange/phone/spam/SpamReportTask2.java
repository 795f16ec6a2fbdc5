/*
 * Withdraws the user's spam review for one account in the background. It first clears the
 * in-memory review and the stored spam status, then sends an unspam report through
 * SpamApi.reportSpam2 with no category. The integer result (-1 offline, 0 server failure, 1
 * success) reaches onPostExecute on the main thread, which only branches on it.
 */
package com.orange.phone.spam;

import android.content.Context;
import android.os.AsyncTask;

import com.orange.phone.database.SpamDao;
import com.orange.phone.multiservice.MultiServiceAccount;
import com.orange.phone.multiservice.NumberInfoManager;
import com.orange.phone.util.SimInfo;

final class SpamReportTask2 extends AsyncTask<Void, Void, Integer> {

	final Context context;
	final MultiServiceAccount account;
	final String source;
	final SimInfo simInfo;


	SpamReportTask2(final Context context, final MultiServiceAccount account, final SimInfo simInfo, final String source) {
		this.context = context;
		this.account = account;
		this.simInfo = simInfo;
		this.source = source;
	}


	@Override
	protected Integer doInBackground(final Void... params) {
		// remove local status
		final NumberInfoManager numberInfoManager = NumberInfoManager.getInstance(context);
		// Local removal runs first and does not depend on the server result, so even an offline
		// result of -1 leaves the status removed.
		numberInfoManager.removeSpamReview2(account);
		SpamDao.getInstance().removeSpamStatus(context, account);
		return SpamApi.reportSpam2(context, account, simInfo, false, null, source);
	}


	@Override
	protected void onPostExecute(final Integer result) {
		if (result == -1) {
			String TAG = SpamApi.TAG;
		// error
		} else if (result == 0) {
			String TAG = SpamApi.TAG;
		// ok
		} else {
			String TAG = SpamApi.TAG;
			String s = "removeSpamReview(" + account + " )";
		}
	}
}
