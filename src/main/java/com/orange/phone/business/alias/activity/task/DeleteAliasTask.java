/*
 * Deletes an alias number on the alias service from a background thread and reports the outcome to
 * a DeleteAliasListener. onPreExecute signals the start, doInBackground calls deleteAlias, and
 * onPostExecute passes the response to handleResult.
 */
package com.orange.phone.business.alias.activity.task;

import android.os.AsyncTask;

import com.orange.phone.analytics.Analytics;
import com.orange.phone.business.alias.api.AliasHttpCommand;
import com.orange.phone.business.alias.api.AliasHttpResponse;
import com.orange.phone.business.alias.api.AliasService;
import com.orange.phone.contact.ContactId;

/**
 * Task to delete an alias number to the aliasApi server.
 */

public class DeleteAliasTask extends AsyncTask<Void, Void, Object>
{
	private static final String TAG = DeleteAliasTask.class.getSimpleName();

	private final AliasService aliasApi;

	private final ContactId aliasNumber;

	private final DeleteAliasListener listener;

	public DeleteAliasTask(AliasService api,
			ContactId aliasNumber,
			DeleteAliasListener listener)
	{
		this.aliasApi = api;
		this.aliasNumber = aliasNumber;
		this.listener = listener;
	}

	protected AliasHttpResponse deleteAlias(Void... params)
	{
		try
		{
			return aliasApi.deleteAliasNumber(aliasNumber);
		}
		catch (RuntimeException e)
		{
			// Runtime failures are tracked as non-fatal and wrapped in a DELETE_ALIAS_NUMBER
			// response, so handleResult never receives null.
			Analytics.getInstance().trackNonFatalError(e);
			return new AliasHttpResponse(AliasHttpCommand.DELETE_ALIAS_NUMBER, e);
		}
	}

	@Override
	protected Object doInBackground(Void... params)
	{
		return deleteAlias(params);
	}

	@Override
	protected void onPostExecute(Object o)
	{
		handleResult((AliasHttpResponse) o);
	}

	@Override
	protected void onPreExecute()
	{
		// Runs on the UI thread before deleteAlias starts in the background.
		listener.onDeleteStart();
	}

	protected void handleResult(AliasHttpResponse deleteResponse)
	{
		// The branches hinge on isSuccessful(); a successful result calls onAliasDeleted, the other
		// branch onDeleteError.
		if (deleteResponse.isSuccessful())
		{
			listener.onAliasDeleted(aliasNumber);
		}
		else
		{
			// On failure only the status code is read and passed on; no reason code is involved.
			int code = deleteResponse.getStatusCode();
			String cause = "Cannot delete aliasNumber:" + aliasNumber + ". statusCode=" + code;
			listener.onDeleteError(aliasNumber, code);
		}
	}
}
