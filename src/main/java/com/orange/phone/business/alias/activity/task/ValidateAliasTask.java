/*
 * Submits a validation code for an alias number to the alias service in the background and reports
 * the result to a ValidateAliasListener. A 200 reply's JSON is parsed into an AliasContext and
 * attached to the response; handleResult calls onAliasValidated only when the status is 200 and
 * that context is present.
 */
package com.orange.phone.business.alias.activity.task;

import android.os.AsyncTask;

import com.orange.phone.analytics.Analytics;
import com.orange.phone.business.alias.api.AliasHttpCommand;
import com.orange.phone.business.alias.api.AliasHttpResponse;
import com.orange.phone.business.alias.api.AliasService;
import com.orange.phone.business.alias.model.AliasContext;
import com.orange.phone.business.alias.model.json.AliasContextParser;
import com.orange.phone.contact.AbstractContactIdFactory;
import com.orange.phone.contact.ContactId;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Task to validate an alias number through the aliasApi server side.
 */

public class ValidateAliasTask extends AsyncTask<Void, Void, Object>
{

	private static final String TAG = ValidateAliasTask.class.getSimpleName();

	private final AbstractContactIdFactory contacts;

	private final AliasService aliasApi;

	private final String mobileNumber;

	private final ContactId aliasNumber;

	/**
	 * The validation code sent along with the alias number; the local variable of the same name in
	 * handleResult holds the HTTP status instead.
	 */
	private final String code;

	private final ValidateAliasListener listener;

	public ValidateAliasTask(AbstractContactIdFactory contacts,
			AliasService aliasApi,
			String mobileNumber,
			ContactId aliasNumber,
			String code,
			ValidateAliasListener listener)
	{
		this.contacts = contacts;
		this.aliasApi = aliasApi;
		this.mobileNumber = mobileNumber;
		this.aliasNumber = aliasNumber;
		this.code = code;
		this.listener = listener;
	}

	protected AliasHttpResponse validateAlias(Void... params)
	{
		try
		{
			AliasHttpResponse response = aliasApi.validateAliasNumber(aliasNumber, code);
			int responseCode = response.getStatusCode();
			if (200 == responseCode)
			{
				JSONObject json = response.getJson();
				// A 200 reply with no body becomes a local response with code 800.
				if (json == null)
				{
					return new AliasHttpResponse(AliasHttpCommand.VALIDATE_ALIAS_NUMBER,
							800);
				}
				try
				{
					AliasContext aliasContext = AliasContextParser.fromJson(contacts, json);
					response.setAliasContext(aliasContext);
				}
				catch (JSONException e)
				{
					// A parse failure yields code 801 in place of the server's 200 response.
					return new AliasHttpResponse(AliasHttpCommand.VALIDATE_ALIAS_NUMBER,
							801);
				}
			}
			return response;
		}
		catch (RuntimeException e)
		{
			// Runtime failures are tracked as non-fatal and wrapped, so handleResult always gets a
			// non-null response.
			Analytics.getInstance().trackNonFatalError(e);
			return new AliasHttpResponse(AliasHttpCommand.VALIDATE_ALIAS_NUMBER, e);
		}
	}

	@Override
	protected Object doInBackground(Void... params)
	{
		return validateAlias(params);
	}

	@Override
	protected void onPostExecute(Object o)
	{
		handleResult((AliasHttpResponse) o);
	}

	@Override
	protected void onPreExecute()
	{
		listener.onValidateAliasStart();
	}

	protected void handleResult(AliasHttpResponse validateResponse)
	{
		int code = validateResponse.getStatusCode();
		AliasContext aliasContext = validateResponse.getAliasContext();
		// Both checks are needed: a 200 whose context was not attached still goes to
		// onValidateAliasError, with the response's reason code.
		if (code == 200 && aliasContext != null)
		{
			listener.onAliasValidated(mobileNumber, aliasNumber, aliasContext);
		}
		else
		{
			int reason = validateResponse.getReasonCode();
			String cause = "Cannot validate aliasNumber:" + aliasNumber + ". statusCode=" + code + " reason=" + reason;
			listener.onValidateAliasError(mobileNumber, aliasNumber, code, reason);
		}
	}
}
