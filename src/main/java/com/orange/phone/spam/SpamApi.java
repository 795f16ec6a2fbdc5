/*
 * Sends spam reports and spam-status lookups to the multiservice HTTP endpoint, records delay and
 * error analytics, and falls back to locally stored statuses when the server answer cannot be
 * used. startSpamReport and removeSpamReview check the READ_PHONE_STATE permission and hand the
 * work to AsyncTasks; SpamReportTask2 calls reportSpam2 with isSpam false to withdraw a review.
 * getSpamStatus2 parses one result object per number and writes each SpamStatus to both
 * NumberInfoManager and SpamDao. On no connection, missing JSON or a non-OK status it goes through
 * getErrorSpamStatus, which logs an error event and then calls getLocalSpamStatus.
 */
package com.orange.phone.spam;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.orange.phone.analytics.AbstractAnalytics;
import com.orange.phone.analytics.Analytics;
import com.orange.phone.analytics.MultiserviceTag;
import com.orange.phone.database.SpamDao;
import com.orange.phone.multiservice.MultiServiceAccount;
import com.orange.phone.multiservice.MultiserviceHttpClient;
import com.orange.phone.multiservice.NumberInfoManager;
import com.orange.phone.util.NetworkUtils;
import com.orange.phone.util.PermissionUtils;
import com.orange.phone.util.SimInfo;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SpamApi {

	/**
	 * Read by SpamReportTask2 in onPostExecute.
	 */
	final static String TAG = SpamApi.class.getSimpleName();


	// HTTP
	// ====
	static int reportSpam2(final Context context, final MultiServiceAccount account, final SimInfo simInfo, final boolean isSpam, final String category, String source) {

		// network disabled
		if (!NetworkUtils.isNetworkConnected(context)) {
			// Offline returns -1 before any request or analytics, so callers can tell it apart
			// from 0, which means the server call failed or answered without "OK".
			return -1;
		}

		// message
		final String spammer = account.getNumber();
		final String log = "reportSpam() : spammer = " + spammer + ", report = " + isSpam;

		// request parameters
		final HashMap<String, Object> parameters = new HashMap<>();
		// The spammer is the account's number; the server call name is "addSpamReport" for both
		// reporting and withdrawing.
		parameters.put("spammer", spammer);
		parameters.put("isSpam", Boolean.valueOf(isSpam));
		// spamType is sent only when a category is given, so an unspam call with a null category
		// sends just spammer and isSpam.
		if (!TextUtils.isEmpty(category)) {
			parameters.put("spamType", category);
		}

		// delay analytics
		final long delayBegin = System.currentTimeMillis();

		// request
		final JSONObject json = MultiserviceHttpClient.sendRequest(context, "addSpamReport", simInfo, parameters).getJson();
		// status stays null when the JSON is missing or has no "status" string, and that null is
		// what the error bundle records.
		String status = null;
		// Stays 0 unless status is exactly "OK".
		int result = 0;

		// error
		if (json == null) {
			String s = "reportSpam(" + spammer + ", " + isSpam + ") : error = null json";

		// ok
		} else {
			try {

				// json
				status = json.getString("status");

				String s = "reportSpam(" + spammer + ", " + isSpam + ") : status = " + status;

				// done
				if ("OK".equals(status)) {
					result = 1;
				}

				String s1 = "reportSpam(" + spammer + ", " + isSpam + ") : result = " + result;

			// error
			} catch (final JSONException e) {
				String s = "reportSpam(" + spammer + ", " + isSpam + ")";
			}
		}

		// analytics
		final Bundle bundle = new Bundle();
		// The delay is only measured on success and covers both the request and the JSON parsing.
		if (result == 1) {

			final long delayEnd = System.currentTimeMillis();
			final long delay = delayEnd - delayBegin;

			// spam
			if (isSpam) {
				bundle.putLong("report_spam_delay", delay);
				// category may be null here, in which case a null string is stored in the bundle.
				bundle.putString("report_spam_category", category);

				// Only these three source values produce an event; any other source, including
				// null, still returns 1 but tracks nothing.
				if ("FROM_CONTACT_CARD".equals(source)) {
					Analytics.getInstance().trackEvent(context, MultiserviceTag.Event.SPAM_FROM_CONTACT_CARD, bundle);
				}
				else if ("FROM_INCOMING_CALL".equals(source)) {
					Analytics.getInstance().trackEvent(context, MultiserviceTag.Event.SPAM_FROM_INCOMING_CALL, bundle);
				}
				else if ("FROM_OUTGOING_CALL".equals(source)) {
					Analytics.getInstance().trackEvent(context, MultiserviceTag.Event.SPAM_FROM_OUTGOING_CALL, bundle);
				}

			// unspam
			} else {
				bundle.putLong("unspam_delay", delay);

				// Unspam events exist only for FROM_BLACKLIST and FROM_CONTACT_CARD sources.
				if ("FROM_BLACKLIST".equals(source)) {
					Analytics.getInstance().trackEvent(context, MultiserviceTag.Event.UNSPAM_FROM_BLACKLIST, bundle);
				}
				else if ("FROM_CONTACT_CARD".equals(source)) {
					Analytics.getInstance().trackEvent(context, MultiserviceTag.Event.UNSPAM_FROM_CONTACT_CARD, bundle);
				}
			}

			// error
		} else {
			// The error key depends on the direction of the report, so spam and unspam failures
			// can be told apart in the same SPAM_SERVER_ERROR event.
			if (isSpam) {
				bundle.putString("report_spam_http_error", status);
			} else {
				bundle.putString("unspam_http_error", status);
			}
			Analytics.getInstance().trackError(context, MultiserviceTag.Error.SPAM_SERVER_ERROR, bundle);
		}

		return result;
	}

	/**
	 * Returns a map from each requested number, as passed in, to its SpamStatus; on failure the
	 * map comes from local data instead, with unknown numbers flagged as errors.
	 */
	public static Map getSpamStatus2(final Context context, final String[] numbersArray, final SimInfo simInfo, boolean isFetchForSpamPromptFeature, boolean isIncoming) {

		// network disabled
		if (!NetworkUtils.isNetworkConnected(context)) {
			// The connection check runs before the empty-array check, so an empty array while
			// offline still records an error event and returns an empty map.
			return getErrorSpamStatus(context, "No connection", numbersArray);
		}


		// list numbers
		final StringBuilder sb = new StringBuilder();
		// With a connection, an empty array returns an empty map without any request or analytics.
		if (numbersArray.length == 0) {
			return new HashMap<>();
		}

		// warning: json requires double-quoted strings
		for (int index = 0; index<numbersArray.length; index++) {
			sb.append('"');
			sb.append(numbersArray[index]);
			sb.append('"');
			if (index < numbersArray.length - 1) {
				sb.append(",");
			}
		}

		// delay analytics
		final long delayBegin = System.currentTimeMillis();

		// request parameters
		final HashMap<String, Object> parameters = new HashMap<>();
		// The array is sent as one string value rather than a JSONArray object.
		parameters.put("numbers", "[" + sb + "]");
		// isIncoming is sent only for the spam prompt feature; otherwise the server receives just
		// the numbers.
		if (isFetchForSpamPromptFeature) {
			parameters.put("isIncoming", isIncoming);
		}

		final JSONObject json = MultiserviceHttpClient.sendRequest(context, "getSpamStatus", simInfo, parameters).getJson();

		// error
		if (json == null) {
			return getErrorSpamStatus(context, "No json", numbersArray);
		}

		// json
		String s = "getSpamStatus() : " + json;

		// json
		JSONObject result;
		// If "status" parses but "result" is missing, the catch below leaves status set and result
		// null, which still takes the error path.
		String status = null;
		try {
			status = json.getString("status");
			result = json.getJSONObject("result");

			String s1 = "getSpamStatus() : status = " + status;

		// error
		} catch (final JSONException e) {
			result = null;
		}

		// done
		if ("OK".equals(status) && result != null) {
			final Map spamCache = new HashMap<>();
			final NumberInfoManager numberInfoManager = NumberInfoManager.getInstance(context);
			final SpamDao spamDao = SpamDao.getInstance();
			final AbstractAnalytics analytics = Analytics.getInstance();

			// time between request and response
			final long delayEnd = System.currentTimeMillis();
			// One delay, taken once after the response, is shared by the analytics of every
			// number.
			final long delay = delayEnd - delayBegin;

			for (final String number : numbersArray) {

				// Empty entries are skipped and get no key in the returned map.
				if (TextUtils.isEmpty(number)) {
					continue;
				}

				// number
				final MultiServiceAccount account = numberInfoManager.getNormalizedNumber(number);

				// json
				try {

					// status
					final JSONObject resultStatus = result.getJSONObject(number);
					// The result object is keyed by the number exactly as sent, not by the
					// normalized account.
					final SpamStatus spamStatus = new SpamStatus(resultStatus);
					spamCache.put(number, spamStatus);

					// unknown status
					if (!spamStatus.isSpam && spamStatus.getTotalCount() == 0) {
						final Bundle bundle = new Bundle();
						bundle.putLong("is_spam_delay", delay);
						analytics.trackEvent(context, MultiserviceTag.Event.SPAM_SERVER_RESPONSE_UNKNOWN, bundle);
					}

					// cache
					numberInfoManager.setSpamStatus(account, spamStatus);
					// The status is stored both in the in-memory manager and the database, keyed
					// by the normalized account.
					spamDao.saveSpamStatus(context, account, spamStatus);

					// error
				} catch (final JSONException e) {
					String s2 = "getSpamStatus() : dirty json for " + number;
					// A number missing from the result gets a local status cached in
					// NumberInfoManager, but the returned map is dropped, so that number is absent
					// from spamCache.
					getLocalSpamStatus(context, new String[]{number});
				}

			}
			// Contains only numbers that were non-empty and had a parsable entry in the result.
			return spamCache;

			// error
		} else {
			// Covers a non-OK status and a missing result object.
			return getErrorSpamStatus(context, "Rx status=" + status, numbersArray);
		}
	}

	// local score when the server status is unavailable
	private static Map getLocalSpamStatus(final Context context, final String[] numbersArray) {
		// Unlike the server path, empty numbers are not skipped here and nothing is written to
		// SpamDao; only the in-memory cache is updated.
		final Map map = new HashMap<>();

		final NumberInfoManager numberInfoManager = NumberInfoManager.getInstance(context);
		for (String number : numbersArray) {
			final MultiServiceAccount account = numberInfoManager.getNormalizedNumber(number);
			// The status is built from the context and account rather than from JSON, and error is
			// set only when it has no offline status.
			final SpamStatus spamStatus = new SpamStatus(context, account);

			// no local cache, keep error flag
			if (!spamStatus.hasOfflineStatus()) {
				spamStatus.error = true;
			}

			// cache
			numberInfoManager.setSpamStatus(account, spamStatus);
			// Keyed by the raw number, matching the keys of the server path.
			map.put(number, spamStatus);
		}
		return map;
	}

	// network unavailable or invalid server response
	private static Map getErrorSpamStatus(final Context context, final String error, final String[] numbersArray) {

		// analytics
		final Bundle bundle = new Bundle();
		// error holds the reason, such as "No connection", "No json" or "Rx status=" followed by
		// the server status.
		bundle.putString("is_spam_http_error", error);
		final AbstractAnalytics analytics = Analytics.getInstance();
		// One error event per call, however many numbers were requested.
		analytics.trackError(context, MultiserviceTag.Error.SPAM_SERVER_ERROR, bundle);

		// Every number then gets a local status, even on a connection failure.
		return getLocalSpamStatus(context, numbersArray);
	}


	// START HTTP REQUEST
	// ==================
	public static void startSpamReport(final Context context, final MultiServiceAccount account, final boolean isSpam, final String spamtype, SimInfo simInfo, String source) {
		// Without READ_PHONE_STATE the call returns silently; nothing is queued and no error is
		// reported.
		if (!PermissionUtils.hasPermission(context, "android.permission.READ_PHONE_STATE")) {
			return;
		}

		// The task receives every argument, including spamtype and source, which reportSpam2 uses
		// for the request and analytics.
		final SpamReportTask task = new SpamReportTask(context, account, isSpam, spamtype, simInfo, source);
		task.execute();
	}

	public static void removeSpamReview(final Context context, final MultiServiceAccount account, final SimInfo simInfo, final String source) {
		if (!PermissionUtils.hasPermission(context, "android.permission.READ_PHONE_STATE")) {
			return;
		}

		// SpamReportTask2 removes the local review before it sends the unspam request.
		final SpamReportTask2 task = new SpamReportTask2(context, account, simInfo, source);
		task.execute();
	}
}
