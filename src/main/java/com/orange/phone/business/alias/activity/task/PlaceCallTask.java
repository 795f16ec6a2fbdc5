/*
 * Asks the alias service to place an outgoing call from an alias number to a user number and turns
 * the reply into a technical number to dial. placeCall, run in the background, accepts a 200 reply
 * only if its JSON holds a technicalNumber that the contact factory resolves and that differs from
 * the user number; it then records request duration and network type to analytics and attaches
 * that number to the response. deliverResult calls the listener with the stored intent and number,
 * or with an error code, and getErrorMessage maps such codes to user-facing text.
 */
package com.orange.phone.business.alias.activity.task;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;

import com.orange.phone.resources.StringResourceIds;
import com.orange.phone.alias.analytics.AliasErrorTags;
import com.orange.phone.alias.analytics.AliasEventTags;
import com.orange.phone.analytics.Analytics;
import com.orange.phone.business.alias.api.AliasHttpCommand;
import com.orange.phone.business.alias.api.AliasHttpResponse;
import com.orange.phone.business.alias.api.AliasService;
import com.orange.phone.business.alias.api.util.AliasErrorReporter;
import com.orange.phone.business.alias.model.ReasonCode;
import com.orange.phone.contact.AbstractContactIdFactory;
import com.orange.phone.contact.ContactId;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Place outgoing call through the aliasApi server.
 */

public class PlaceCallTask extends AsyncTask<Context, Void, Object>
{

	private static final String TAG = PlaceCallTask.class.getSimpleName(); // NON-NLS

	private final AbstractContactIdFactory contacts;

	private final AliasService aliasApi;

	private final ContactId aliasNumber;

	private final ContactId userNumber;

	private final long timeout;

	private final CallPlacementListener listener;

	private final Intent callIntent;

	/**
	 * This constructor leaves listener and callIntent null, so deliverResult returns without any
	 * callback while the request and its analytics still run.
	 */
	public PlaceCallTask(AbstractContactIdFactory contacts,
			AliasService aliasApi,
			ContactId aliasNumber,
			ContactId userNumber,
			long timeout)
	{
		this.contacts = contacts;
		this.aliasApi = aliasApi;
		this.aliasNumber = aliasNumber;
		this.userNumber = userNumber;
		this.timeout = timeout;
		listener = null;
		callIntent = null;
	}

	@SuppressLint({"MissingPermission"})
	private String getNetworkType(Context context)
	{
		ConnectivityManager connectivity = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivity == null)
		{
			return null;
		}
		NetworkInfo networkInfo = connectivity.getActiveNetworkInfo();
		if (networkInfo == null)
		{
			return null;
		}
		String networkType = networkInfo.getSubtypeName();
		if (networkType != null && networkType.length() > 0)
		{
			return networkType;
		}
		networkType = networkInfo.getTypeName();
		return networkType;
	}

	@Override
	protected Object doInBackground(Context... params)
	{
		return placeCall(params);
	}

	@Override
	protected void onPostExecute(Object o)
	{
		deliverResult((AliasHttpResponse) o);
	}

	protected AliasHttpResponse placeCall(Context... contexts)
	{
		// At least one Context is required; this read sits outside the try block, so an empty
		// array is not caught by the handler below.
		Context context = contexts[0];
		try
		{
			long start = System.currentTimeMillis();
			AliasHttpResponse postResponse = aliasApi.placeCall(aliasNumber, userNumber, (int) timeout);
			JSONObject responseBody = postResponse.getJson();
			int code = postResponse.getStatusCode();
			if (200 == code && responseBody != null)
			{
				try
				{
					if (responseBody.has("technicalNumber"))
					{
						String technicalNumber = responseBody.getString("technicalNumber");
						ContactId technicalContactId = contacts.lookupContactId(technicalNumber);
						if (technicalContactId != null)
						{
							Bundle params = new Bundle();
							params.putLong("request_duration", System.currentTimeMillis() - start);
							params.putString("network", getNetworkType(context));
							Analytics.getInstance().trackEvent(context, AliasEventTags.serverOutgoingCallResponse, params);
							// A technical number equal to the caller's own number is rejected with
							// code 808, which getErrorMessage maps to the call-loop message.
							if (technicalContactId.equals(userNumber))
							{
								return new AliasHttpResponse(AliasHttpCommand.PLACE_CALL, 808);
							}
							postResponse.setTechnicalNumber(technicalContactId);
							return postResponse;
						}
					}
				}
				catch (JSONException e)
				{
					// unreadable response body: reported as an internal error below
				}
				// Reached when the body lacks technicalNumber, the lookup returns null or the JSON
				// cannot be read; each case gives code 801.
				return new AliasHttpResponse(AliasHttpCommand.PLACE_CALL, 801);
			}
			else
			{
				// Non-200 replies, and a 200 without a JSON body, are reported with the unknown
				// reason code and returned unchanged.
				AliasErrorReporter.report(context, AliasErrorTags.serverOutgoingCallError, code, ReasonCode.UNKNOWN_REASON.getCode());
			}
			return postResponse;
		}
		catch (RuntimeException e)
		{
			Analytics.getInstance().trackNonFatalError(e);
			// Returning null here makes deliverResult report code 804.
			return null;
		}
	}

	public PlaceCallTask(AbstractContactIdFactory contacts,
			AliasService aliasApi,
			ContactId aliasNumber,
			ContactId userNumber,
			long timeout,
			CallPlacementListener listener,
			Intent intent)
	{
		this.contacts = contacts;
		this.aliasApi = aliasApi;
		this.aliasNumber = aliasNumber;
		this.userNumber = userNumber;
		this.timeout = timeout;
		this.listener = listener;
		this.callIntent = intent;
	}

	protected void deliverResult(AliasHttpResponse result)
	{
		if (listener == null || callIntent == null)
		{
			return;
		}

		if (result == null)
		{
			listener.onPlaceCallFailed(804);
		}
		else
		{
			ContactId technicalNumber = result.getTechnicalNumber();
			// Only placeCall's success path sets a technical number; any other response reports
			// its status code, for example 808 for a call loop.
			if (technicalNumber == null)
			{
				int errorCode = result.getStatusCode();
				String cause = "Cannot place call: " + errorCode;
				listener.onPlaceCallFailed(errorCode);
			}
			else
			{
				listener.onPlaceCallSucceeded(callIntent, technicalNumber);
			}
		}
	}

	/**
	 * Translates an aliasApi error to a user message.
	 *
	 * @param errorCode aliasApi error code.
	 * @param context   context to use for resources
	 * @return corresponding error message
	 */
	public static String getErrorMessage(Context context, int errorCode)
	{
		// Both 403 and 499 show the unavailable message with 804 as the displayed code rather than
		// the original status; unlisted codes such as 801 use the generic call error with that
		// code.
		switch (errorCode)
		{
			case 403:
			case 499:
			{
				return context.getString(StringResourceIds.unavailableErrorWithCode, 804);
			}
			case 803:
			case 807:
			{
				return context.getString(StringResourceIds.destinationError);
			}
			case 808:
			{
				return context.getString(StringResourceIds.callLoopError);
			}
			default:
			{
				return context.getString(StringResourceIds.callErrorWithCode, errorCode);
			}
		}
	}
}
