/*
 * Registers the stored push token with the alias backend on a background thread, then ends the
 * owning job on the main thread. The result codes are 0 for done, 1 for retry and 2 for no retry.
 * notifyJobFinished asks for a reschedule only on code 1. With no alias context, the task reports
 * done without any network call.
 */
package com.orange.phone.business.alias.service;

import android.app.job.JobParameters;
import android.content.Context;
import android.os.AsyncTask;

import com.orange.phone.analytics.preference.FirebasePreference;
import com.orange.phone.business.alias.api.AliasApiClient;
import com.orange.phone.business.alias.provider.AliasProvider;

import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;

// Result: 0 done, 1 failed and to be retried, 2 failed without retry
class RegisterFirebaseTokenTask extends AsyncTask<Context, Void, Integer> {

    private final JobParameters jobParams;
    private final WeakReference<AliasRegisterFirebaseTokenService> serviceRef;
    private final AliasProvider aliasStorage;

    /**
     * Returns 2 when no token is stored or any RuntimeException is thrown. A 200 answer stores the
     * token and the registration time and returns 0. Any other status returns 1, so JobScheduler
     * retries.
     */
    @Override
    protected Integer doInBackground(Context... params) {
        try {
            if (aliasStorage.getAliasContext() == null) {
                return 0;
            }

            Context context = params[0];
            FirebasePreference firebasePrefs = FirebasePreference.getInstance(context);
            String token = firebasePrefs.getFirebaseToken();
            if (token == null) {
                return 2;
            }

            String packageName = context.getPackageName();
            int statusCode = AliasApiClient.getInstance(context)
                    .registerForNotification(packageName, "google", token).getStatusCode();
            switch (statusCode) {
                case HttpURLConnection.HTTP_OK: {
                    aliasStorage.setFcmToken(token);
                    aliasStorage.setLastTokenRegister(System.currentTimeMillis());
                    return 0;
                }
                default: {
                    String message = "Register token fail retry: " + statusCode;
                    return 1;
                }
            }
        } catch (RuntimeException e) {
            return 2;
        }
    }

    @Override
    protected void onPostExecute(Integer ret) {
        // Runs on the main thread after doInBackground and passes its result code to
        // notifyJobFinished.
        notifyJobFinished(ret);
    }

    RegisterFirebaseTokenTask(AliasRegisterFirebaseTokenService aliasSyncService, JobParameters jobParams) {
        this.serviceRef = new WeakReference<>(aliasSyncService);
        this.jobParams = jobParams;
        // The provider is taken from the application context, so the task does not depend on the
        // service's own Context.
        aliasStorage = AliasProvider.getInstance(aliasSyncService.getApplicationContext());
    }

    protected void notifyJobFinished(Integer ret) {
        AliasRegisterFirebaseTokenService service = serviceRef.get();
        if (service != null) {
            // Only code 1 asks for a retry; codes 0 and 2 finish the job for good.
            boolean needReschedule = ret == 1;
            service.jobFinished(jobParams, needReschedule);
        }
    }
}
