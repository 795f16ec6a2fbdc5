/*
 * Answers a broadcast by putting the licenses from getLicenses into the result extras.
 * setResultExtras then passes those extras along the ordered broadcast.
 */
package com.orange.phone.license;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.List;

/**
 * Broadcast receiver that retrieves a list of the {@link License} objects.
 */
public abstract class LicenseReceiver extends BroadcastReceiver {

	protected abstract List<License> getLicenses(Context context);

	@Override
	public void onReceive(Context context, Intent intent) {
		// Passing true makes getResultExtras create an empty Bundle when none exists, so the puts
		// below never write into null.
		final Bundle extras = getResultExtras(true);
		for (final License license : getLicenses(context)) {
			extras.putParcelable(LicenseReceiver.class.getName(), license);
		}
		setResultExtras(extras);
	}
}
