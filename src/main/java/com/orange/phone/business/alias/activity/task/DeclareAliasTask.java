/*
 * Declares an alias number to the alias service on a background thread and reports the result to a
 * DeclareAliasListener. The mobile number is not sent to the service; it is only echoed back in
 * the callbacks.
 */
package com.orange.phone.business.alias.activity.task;

import android.os.AsyncTask;

import com.orange.phone.analytics.Analytics;
import com.orange.phone.business.alias.api.AliasHttpCommand;
import com.orange.phone.business.alias.api.AliasHttpResponse;
import com.orange.phone.business.alias.api.AliasService;
import com.orange.phone.contact.ContactId;

/**
 * Task to declare an alias number to the aliasApi server.
 */

public class DeclareAliasTask extends AsyncTask<Void, Void, Object>
{

	private static final String TAG = DeclareAliasTask.class.getSimpleName();

	private final AliasService aliasApi;

	private final String mobileNumber;

	private final ContactId aliasNumber;

	private final DeclareAliasListener listener;

	public DeclareAliasTask(AliasService api,
			String mobileNumber,
			ContactId aliasNumber,
			DeclareAliasListener listener)
	{
		this.aliasApi = api;
		this.mobileNumber = mobileNumber;
		this.aliasNumber = aliasNumber;
		this.listener = listener;
	}

	protected AliasHttpResponse declareAlias(Void... params)
	{
		try
		{
			return aliasApi.declareAliasNumber(aliasNumber);
		}
		catch (RuntimeException e)
		{
			// Runtime failures are tracked as non-fatal and turned into an error response, so
			// handleResult still runs with a non-null argument.
			Analytics.getInstance().trackNonFatalError(e);
			return new AliasHttpResponse(AliasHttpCommand.DECLARE_ALIAS_NUMBER, e);
		}
	}

	@Override
	protected Object doInBackground(Void... params)
	{
		return declareAlias(params);
	}

	@Override
	protected void onPostExecute(Object o)
	{
		handleResult((AliasHttpResponse) o);
	}

	@Override
	protected void onPreExecute()
	{
		// The start callback fires on the UI thread before the request is sent.
		super.onPreExecute();
		listener.onDeclareStart();
	}

	protected void handleResult(AliasHttpResponse declareResponse)
	{
		int code = declareResponse.getStatusCode();
		// Only status 200 counts as declared; any other status goes to onDeclareError together
		// with the response's reason code.
		if (code == 200)
		{
			listener.onAliasDeclared(mobileNumber, aliasNumber);
		}
		else
		{
			int reason = declareResponse.getReasonCode();
			String cause = "Cannot declare aliasNumber:" + aliasNumber + ". statusCode=" + code + " reason=" + reason;
			listener.onDeclareError(mobileNumber, aliasNumber, code, reason);
		}
	}
}
