/*
 * Base for step-by-step subscription screens. It extends the shared layout setup with a step
 * indicator, a confirmation dialog, and accessibility text that states the position among the
 * steps. Subclasses call initSubscriptionLayout instead of initLayout.
 */
package com.orange.phone.business.theme;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.orange.phone.business.alias.activity.AliasStepIndicator;
import com.orange.phone.dialog.ConfirmListener;
import com.orange.phone.dialog.DialogBuilder;
import com.orange.phone.dialog.Dialog2;
import com.orange.phone.resources.StringResourceIds;
import com.orange.phone.resources.ViewIds;

public abstract class OdbSubscriptionActivity extends OdbActivity {

    protected void initSubscriptionLayout(Bundle savedInstanceState, int layoutId, int infobarId, int currentStep, int infobarIndicatorCount) {
        // Runs the full OdbActivity setup first, so the step indicator view exists when
        // showSubscriptionInfo looks it up.
        super.initLayout(savedInstanceState, layoutId, infobarId);
        showSubscriptionInfo(currentStep, infobarIndicatorCount);
    }

    private void showSubscriptionInfo(int currentStep, int infobarIndicatorCount) {
        // With one step the indicator is hidden. Otherwise AliasStepIndicator is built over this
        // activity with the step count, and currentStep is marked, for example step 2 of 3.
        if (infobarIndicatorCount == 1) {
            findViewById(ViewIds.stepIndicator).setVisibility(View.GONE);
        } else {
            AliasStepIndicator aliasStepIndicator = new AliasStepIndicator(this ,infobarIndicatorCount);
            aliasStepIndicator.setCurrentStep(currentStep);
        }
    }

    protected void showPositiveDialog(ConfirmListener positiveListener) {
        DialogBuilder dialogBuilder = new DialogBuilder(this);
        dialogBuilder.setTitle(StringResourceIds.subscriptionDialogTitle);
        dialogBuilder.setMessage(StringResourceIds.subscriptionDialogMessage);
        dialogBuilder.setCancelable(false);
        // Cancel only closes the dialog and the positive listener does the work; Back cannot close
        // it.
        dialogBuilder.setNegativeButton(android.R.string.cancel, null);
        dialogBuilder.setPositiveButton(StringResourceIds.subscriptionDialogConfirm, positiveListener);
        Dialog2 positiveDialog = dialogBuilder.create();

        positiveDialog.show();
    }

    protected void setContentDescriptionWithCounts(int viewId, int currentIndex, int numberOfItems) {
            // Uses the view's visible text as the status part and adds the position through the
            // formatted string, for example index 2 of 4, so screen readers announce the position
            // along with the label.
            TextView textView = (TextView)findViewById(viewId);
            CharSequence status = textView.getText();
            textView.setContentDescription(getString(StringResourceIds.stepContentDescription, status, currentIndex, numberOfItems));
    }

}
