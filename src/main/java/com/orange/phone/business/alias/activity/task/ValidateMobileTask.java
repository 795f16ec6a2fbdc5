/*
 * Submits a mobile validation code to the alias service in the background and routes the outcome
 * to a ValidateMobileListener. A 200 reply's JSON is parsed into a StatusResponse; handleResult
 * then reports an alias context when that status is successful, payment data when it is not, and
 * an error when no status was attached. Only the code is sent to the service, while the mobile and
 * user numbers are echoed in the callbacks.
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
import com.orange.phone.contact.ContactId;

import java.text.ParseException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Task to validate a mobile number through the aliasApi server side.
 */

public class ValidateMobileTask extends AsyncTask<Void, Void, Object>
{

	private static final String TAG = ValidateMobileTask.class.getSimpleName();

	private final AbstractContactIdFactory contacts;

	private final AliasService aliasApi;

	private final String mobileNumber;

	private final ContactId userNumber;

	private final String code;

	private final ValidateMobileListener listener;

	public ValidateMobileTask(AbstractContactIdFactory contacts,
			AliasService api,
			String mobileNumber,
			ContactId userNumber,
			String code,
			ValidateMobileListener listener)
	{
		this.contacts = contacts;
		this.aliasApi = api;
		this.mobileNumber = mobileNumber;
		this.userNumber = userNumber;
		this.code = code;
		this.listener = listener;
	}

	protected AliasHttpResponse validateMobile(Void... params)
	{
		try
		{
			AliasHttpResponse response = aliasApi.validateMobileNumber(code);
			int responseCode = response.getStatusCode();
			if (200 == responseCode)
			{
				JSONObject json = response.getJson();
				// An empty 200 body gives code 800 and a parse failure code 801, each replacing
				// the server's response.
				if (json == null)
				{
					return new AliasHttpResponse(AliasHttpCommand.VALIDATE_MOBILE_NUMBER,
							800);
				}
				try
				{
					StatusResponse statusResponse = StatusResponseParser.fromJson(contacts, json);
					response.setStatus(statusResponse);
				}
				catch (JSONException | ParseException e)
				{
					return new AliasHttpResponse(AliasHttpCommand.VALIDATE_MOBILE_NUMBER,
							801);
				}
			}
			return response;
		}
		catch (RuntimeException e)
		{
			// Runtime failures are tracked as non-fatal and wrapped in a response, so handleResult
			// always has one to inspect.
			Analytics.getInstance().trackNonFatalError(e);
			return new AliasHttpResponse(AliasHttpCommand.VALIDATE_MOBILE_NUMBER, e);
		}
	}

	@Override
	protected Object doInBackground(Void... params)
	{
		return validateMobile(params);
	}

	@Override
	protected void onPostExecute(Object o)
	{
		handleResult((AliasHttpResponse) o);
	}

	@Override
	protected void onPreExecute()
	{
		// Called on the UI thread before the request is sent.
		listener.onValidateMobileStart();
	}

	protected void handleResult(AliasHttpResponse validateResponse)
	{
		StatusResponse statusResponse = validateResponse.getStatus();
		// validateMobile attaches a status only after a 200 body parses; a response without one is
		// reported with its status and reason codes.
		if (statusResponse != null)
		{
			if (statusResponse.isSuccess())
			{
				listener.onAliasContextReceived(mobileNumber, userNumber, statusResponse.getAliasContext());
			}
			else
			{
				// Mobile number validated, but no alias :-(
				// Must purchase alias for that mobile number:
				listener.onMobileValidated(mobileNumber, userNumber, statusResponse.getPayment());
			}
		}
		else
		{
			int code = validateResponse.getStatusCode();
			int reason = validateResponse.getReasonCode();
			String cause = "Cannot validate userNumber:" + userNumber + ". statusCode=" + code + " reason=" + reason;
			listener.onValidateMobileError(mobileNumber, userNumber, code, reason);
		}
	}
}
