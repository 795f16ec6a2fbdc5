/*
 * AsyncTask that performs the download on a background thread and reports the outcome to the
 * JobService on the main thread. It holds the service weakly. If the service is gone when the
 * result arrives, the result is dropped and jobFinished is not called.
 */
package com.orange.phone.spam.topspamlist;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Context;
import android.os.AsyncTask;

import com.orange.phone.analytics.Analytics;
import com.orange.phone.settings.multiservice.BackendResponse;
import com.orange.phone.util.SimInfo;

import java.lang.ref.WeakReference;

public class TopSpamListTask extends AsyncTask
{
    private static final String TAG = TopSpamListTask.class.getSimpleName();

    private final SimInfo request;
    private final WeakReference serviceRef;
    private final JobParameters jobParameters;

    TopSpamListTask(JobService service, JobParameters params, SimInfo request)
    {
        this.request = request;
        serviceRef = new WeakReference<>(service);
        jobParameters = params;
    }

    /**
     * params[0] is the context given to execute.
     */
    protected BackendResponse fetchTopSpamList(Context... params)
    {
        try {
            Context context = params[0];
            TopSpamListPrefs topSpamListPrefs = TopSpamListPrefs.getInstance();
            return topSpamListPrefs.fetchTopSpamList(context, request);
        }
        catch (RuntimeException e) {
            Analytics.getInstance().trackNonFatalError(e);
            return new BackendResponse("getSpamTopList", e);
        }
    }

    @Override
    protected Object doInBackground(Object[] params)
    {
        return fetchTopSpamList((Context[])params);
    }

    @Override
    public void onPostExecute(Object result)
    {
        handleResult((BackendResponse)result);
    }

    public void handleResult(BackendResponse response)
    {
        // The service must implement TopSpamListResultListener for the casts below.
        JobService service = (JobService)serviceRef.get();
        if (service == null) {
            return;
        }

        int statusCode = response.getCode();
        // Only exactly 200 counts as success.
        if (statusCode == 200) {
            ((TopSpamListResultListener)service).onGetTopSpamListSuccess(jobParameters, response);
            service.jobFinished(jobParameters, false);
        }
        else {
            ((TopSpamListResultListener)service).onGetTopSpamListError(jobParameters, statusCode);
            // Only -8 and -6 ask JobScheduler to rerun the job under its backoff policy. Other
            // errors wait for the next scheduled run.
            boolean retry = statusCode == -8 || statusCode == -6;
            service.jobFinished(jobParameters, retry);
        }
    }
}
