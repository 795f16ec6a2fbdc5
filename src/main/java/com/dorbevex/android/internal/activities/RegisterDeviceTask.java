/*
 * Sends the registration token through the network client on a background thread and hands the
 * JSON reply to DeviceIdActivity on the UI thread. NorleNorInternal.componentInit calls init,
 * which supplies the ApiClient. If init fails or the request returns null, the result handler
 * shows a red error message instead. In both cases the progress dialog is then dismissed.
 */
package com.dorbevex.android.internal.activities;

import android.os.AsyncTask;

import com.norlenor.internal.FaInternalComponent;
import com.norlenor.internal.NorleNorInternal;
import com.dorbevex.android.internal.DorbeVexCore;
import com.dorbevex.android.internal.network.ApiClient;

import org.json.JSONObject;

class RegisterDeviceTask extends AsyncTask implements FaInternalComponent {
    private ApiClient apiClient;
    final DeviceIdActivity activity;

    RegisterDeviceTask(DeviceIdActivity activity) {
        this.activity = activity;
    }

    protected JSONObject registerDevice(String... token) {
        // componentInit must succeed before apiClient is used, because init is where it is
        // assigned. A false result skips the request and yields null.
        if (!NorleNorInternal.componentInit(this)) {
            return null;
        }
        // Only the first token is sent; any further arguments are ignored.
        return this.apiClient.fetchResource(token[0]);
    }

    protected Object doInBackground(Object[] objArr) {
        return registerDevice((String[]) objArr);
    }

    public void init(DorbeVexCore core) {
        this.apiClient = core.getNetworkClient();
    }

    protected void onPostExecute(Object json) {
        handleResult((JSONObject) json);
    }

    protected void handleResult(JSONObject json) {
        super.onPostExecute(json);
        if (json != null) {
            this.activity.onRegistrationResult(json);
        } else {
            // -65536 is 0xFFFF0000, opaque red.
            this.activity.statusView.setTextColor(-65536);
            this.activity.statusView.setText("Could not connect to the server to register the device. Check your connection and the status initialization of NorleNor SDK.");
        }
        // Dismissed after either branch, so the dialog opened by RegisterClickListener closes on
        // success and on failure.
        this.activity.progressDialog.dismiss();
    }
}
