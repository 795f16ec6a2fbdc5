/*
 * Callbacks through which TopSpamListTask reports a finished download, with the job parameters, to
 * the service that started it.
 */
package com.orange.phone.spam.topspamlist;

import android.app.job.JobParameters;

import com.orange.phone.settings.multiservice.BackendResponse;

public interface TopSpamListResultListener
{
    void onGetTopSpamListSuccess(JobParameters jobParameters, BackendResponse response);

    void onGetTopSpamListError(JobParameters jobParameters, int statusCode);
}
