/*
 * Runs IntegrationChecker's integration check when created, then turns its debug mode off and logs
 * the creation; the check is shown before debug mode is switched off.
 */
package com.dorbevex.android.internal.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.LinearLayout;

import com.dorbevex.android.internal.support.DebugLogger;
import com.dorbevex.android.internal.support.IntegrationChecker;

public class FaSDKValidatorActivity extends Activity
{
    private static final DebugLogger LOG = new DebugLogger(FaSDKValidatorActivity.class);

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        LinearLayout linearLayout = new LinearLayout(this);
        linearLayout.setOrientation(LinearLayout.VERTICAL);

        linearLayout.setPadding(50, 50, 50, 50);
        linearLayout.setGravity(Gravity.CENTER);

        IntegrationChecker.showIntegrationCheck(this);
        IntegrationChecker.setDebugMode(false);

        LOG.debug("FaSDKValidatorActivity #onCreate");

    }
}
