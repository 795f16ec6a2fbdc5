/*
 * Sends an authentication request for a contact's mobile to the alias service on a background
 * thread and reports the outcome to a listener. onPreExecute signals the start, doInBackground
 * runs authenticate, and onPostExecute hands the resulting response to handleResult, which picks
 * the success or error callback from its status code.
 */
package com.orange.phone.business.alias.activity.task;

import android.content.Context;
import android.os.AsyncTask;

import com.orange.phone.analytics.Analytics;
import com.orange.phone.business.alias.api.AliasHttpCommand;
import com.orange.phone.business.alias.api.AliasHttpResponse;
import com.orange.phone.business.alias.api.AliasService;
import com.orange.phone.business.alias.api.util.AliasNetworkUtils;
import com.orange.phone.business.alias.provider.AliasProvider;
import com.orange.phone.contact.ContactId;
import com.orange.phone.util.NetworkUtils;
import com.orange.phone.util.SimUtils;

import java.util.Locale;

/**
 * Task to send an authentication code to a given mobile through the aliasApi server side.
 */
public class AuthenticateMobileTask extends AsyncTask<Context, Void, Object>
{

	private static final String TAG = AuthenticateMobileTask.class.getSimpleName();

	private final AliasService aliasApi;

	private final String mobileNumber;

	private final ContactId contactId;

	private final AuthenticateMobileListener listener;

	public AuthenticateMobileTask(
			AliasService api,
			String mobileNumber,
			ContactId contactId,
			AuthenticateMobileListener listener)
	{
		this.aliasApi = api;
		this.mobileNumber = mobileNumber;
		this.contactId = contactId;
		this.listener = listener;
	}

	protected AliasHttpResponse authenticate(Context... contexts)
	{
		try
		{
			Context context = contexts[0];
			// When airplane mode is on or no network is connected, the server is not called at all
			// and a local response with code 802 is returned instead.
			if (!SimUtils.isAirplaneModeOn(context) && NetworkUtils.isNetworkConnected(context))
			{
				AliasProvider provider = AliasProvider.getInstance(context);
				int timeout = provider.getApiTimeout();
				// Slow networks get twice the provider timeout, so a timeout of 10000 becomes
				// 20000.
				if (AliasNetworkUtils.isSlowNetwork(context))
				{
					timeout *= 2;
				}
				return aliasApi.authenticateMobile(contactId, Locale.getDefault().getLanguage(), timeout);
			}
			else
			{
				return new AliasHttpResponse(AliasHttpCommand.AUTH_MOBILE, 802);
			}
		}
		catch (RuntimeException e)
		{
			// Runtime failures are tracked as non-fatal and wrapped in a response, so
			// onPostExecute always gets a non-null result to pass on.
			Analytics.getInstance().trackNonFatalError(e);
			return new AliasHttpResponse(AliasHttpCommand.AUTH_MOBILE, e);
		}
	}

	@Override
	protected Object doInBackground(Context... params)
	{
		return authenticate(params);
	}

	@Override
	protected void onPostExecute(Object o)
	{
		handleResult((AliasHttpResponse) o);
	}

	@Override
	protected void onPreExecute()
	{
		super.onPreExecute();
		listener.onAuthenticateStart();
	}

	protected void handleResult(AliasHttpResponse authResponse)
	{
		// Only an exact 200 is success; any other status, including the local 802, goes to
		// onAuthenticateError together with the response's reason code.
		int code = authResponse.getStatusCode();
		if (code == 200)
		{
			listener.onAuthenticated(mobileNumber, contactId);
		}
		else
		{
			int reason = authResponse.getReasonCode();
			String cause = "Cannot authenticate mobile: " + contactId + " statusCode=" + code + " reason=" + reason;
			listener.onAuthenticateError(mobileNumber, contactId, code, reason);
		}
	}
}
