/*
 * Callback pair through which a job reports either its retry count or a parsed ConfigResponse,
 * each with its JobParameters.
 */
package com.orange.phone.settings.multiservice;

import android.app.job.JobParameters;

public interface JobResultListener {

    void onJobResult(JobParameters params, int retryCount);

    void onJobConfig(JobParameters params, ConfigResponse configResponse);
}
