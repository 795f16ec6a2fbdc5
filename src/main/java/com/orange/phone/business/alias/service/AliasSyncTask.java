/*
 * Connects a status check to the sync job that started it. After the base class handles the
 * response, handleResult ends the job through jobFinished. A reschedule is requested only for a
 * user-requested job that got no 200 answer. The service is held through a WeakReference.
 */
package com.orange.phone.business.alias.service;

import android.app.job.JobParameters;

import com.orange.phone.business.alias.activity.task.CheckStatusListener;
import com.orange.phone.business.alias.activity.task.CheckStatusTask;
import com.orange.phone.business.alias.api.AliasHttpResponse;
import com.orange.phone.business.alias.api.AliasService;
import com.orange.phone.contact.MccContactIdFactory;

import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;

class AliasSyncTask extends CheckStatusTask {

	private final JobParameters jobParams;
	private final WeakReference<AliasSyncService> serviceRef;
	private final boolean onUserRequest;

	@Override
	public void handleResult(AliasHttpResponse res) {
		// If the service is gone, the response is neither handled nor reported to JobScheduler.
		AliasSyncService service = this.serviceRef.get();
		if (service == null) {
			return;
		}
        super.handleResult(res);
        // Reschedule a job other than the periodic one if it failed
		boolean needReschedule = onUserRequest ? (res.getStatusCode() != HttpURLConnection.HTTP_OK) : false;
		service.jobFinished(this.jobParams, needReschedule);
    }

	AliasSyncTask(AliasSyncService aliasSyncService, JobParameters jobParams, boolean onUserRequest, MccContactIdFactory mccContactIdFactory, AliasService aliasService, CheckStatusListener listener) {

		super(mccContactIdFactory, aliasService, listener);
		this.serviceRef = new WeakReference<>(aliasSyncService);
		this.jobParams = jobParams;
		this.onUserRequest = onUserRequest;
	}

}
