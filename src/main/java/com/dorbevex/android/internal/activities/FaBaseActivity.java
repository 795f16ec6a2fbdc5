/*
 * Base for SDK activities. On creation it asks NorleNorInternal.componentInit to set it up, which
 * can inject the core's display manager, database and log manager through init. It marks the
 * display manager as displaying while the activity lives. On destroy it clears that flag and asks
 * the manager to show the next campaign.
 */
package com.dorbevex.android.internal.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.norlenor.internal.FaInternalComponent;
import com.norlenor.internal.NorleNorInternal;
import com.dorbevex.android.internal.DorbeVexCore;
import com.dorbevex.android.internal.database.LocalDatabase;
import com.dorbevex.android.internal.logger.LogManager;
import com.dorbevex.android.internal.service.CampaignDisplayManager;

class FaBaseActivity extends Activity implements FaInternalComponent {


    protected LogManager logManager;
    protected boolean usesCampaignId;
    protected boolean sdkInitialized;
    protected LocalDatabase campaignManager;
    private CampaignDisplayManager serviceManager;

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    public void init(DorbeVexCore lens) {
        serviceManager = lens.getServiceManager();
        campaignManager = lens.getCampaignManager();
        logManager = lens.getLogManager();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 100 finishes the activity once the result arrives.
        if(requestCode == 100) {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Runs before super.onCreate. When it returns false, the injected fields stay null and
        // subclasses must check sdkInitialized before using them.
        sdkInitialized = NorleNorInternal.componentInit(this);
        if (!sdkInitialized) {
            getClass().getName();
        } else {
            serviceManager.displaying.set(true);
        }

        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // The flag is cleared before tryDisplayNext so the next campaign is not blocked by this
        // activity.
        if (sdkInitialized) {
            serviceManager.displaying.set(false);
            serviceManager.tryDisplayNext();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

    }



}
