/*
 * Fetches the user's status from the alias service in the background, parses a 200 body into a
 * StatusResponse that is attached to the response, and reports it on the UI thread. handleResult
 * keys off whether a status was attached: a successful status yields its alias context, an
 * unsuccessful one its payment data, and a response without a status yields its HTTP or local
 * error code.
 */
package com.orange.phone.business.alias.activity.task;

import android.os.AsyncTask;

import com.orange.phone.analytics.Analytics;
import com.orange.phone.business.alias.api.AliasHttpCommand;
import com.orange.phone.business.alias.api.AliasHttpResponse;
import com.orange.phone.business.alias.api.AliasService;
import com.orange.phone.business.alias.model.StatusResponse;
import com.orange.phone.business.alias.model.json.StatusResponseParser;
import com.orange.phone.contact.AbstractContactIdFactory;

import java.text.ParseException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Task to check the user status on aliasApi server side : alias, payment data.
 */

public class CheckStatusTask extends AsyncTask<Void, Void, Object>
{

	private static final String TAG = CheckStatusTask.class.getSimpleName();

	private final AbstractContactIdFactory contacts;

	private final AliasService aliasApi;

	private final CheckStatusListener listener;

	public CheckStatusTask(AbstractContactIdFactory contacts,
			AliasService api,
			CheckStatusListener listener)
	{
		this.aliasApi = api;
		this.contacts = contacts;
		this.listener = listener;
	}

	protected AliasHttpResponse checkStatus(Void... params)
	{
		try
		{
			AliasHttpResponse response = aliasApi.checkStatus();
			int code = response.getStatusCode();
			if (200 == code)
			{
				JSONObject json = response.getJson();
				// A 200 reply with no JSON body is replaced by a local response with code 800.
				if (json == null)
				{
					return new AliasHttpResponse(AliasHttpCommand.CHECK_STATUS,
							800);
				}
				try
				{
					StatusResponse status = StatusResponseParser.fromJson(contacts, json);
					response.setStatus(status);
				}
				catch (JSONException | ParseException e)
				{
					// Invalid JSON or a ParseException from the parser gives code 801 in place of
					// the server's 200 response.
					return new AliasHttpResponse(AliasHttpCommand.CHECK_STATUS,
							801);
				}
			}
			return response;
		}
		catch (RuntimeException e)
		{
			// Runtime failures are tracked as non-fatal and wrapped in a response so handleResult
			// always receives one.
			Analytics.getInstance().trackNonFatalError(e);
			return new AliasHttpResponse(AliasHttpCommand.CHECK_STATUS, e);
		}
	}

	@Override
	protected Object doInBackground(Void... params)
	{
		return checkStatus(params);
	}

	@Override
	public void onPostExecute(Object o)
	{
		handleResult((AliasHttpResponse) o);
	}

	@Override
	protected void onPreExecute()
	{
		super.onPreExecute();
		listener.onCheckStatusStart();
	}

	public void handleResult(AliasHttpResponse result)
	{
		// checkStatus attaches a status only after a 200 body parses; a response without one is
		// reported through onError with its status code.
		StatusResponse statusResult = result.getStatus();
		if (statusResult != null)
		{
			if (statusResult.isSuccess())
			{
				listener.onAliasContextReceived(statusResult.getAliasContext());
			}
			else
			{
				listener.onPaymentReceived(statusResult.getPayment());
			}
		}
		else
		{
			int errorCode = result.getStatusCode();
			String cause = "Cannot check status: statusCode=" + errorCode;
			listener.onError(errorCode);
		}
	}
}
