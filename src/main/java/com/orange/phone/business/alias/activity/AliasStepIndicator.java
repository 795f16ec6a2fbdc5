package com.orange.phone.business.alias.activity;

import android.app.Activity;
import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;

import com.orange.phone.resources.ColorIds;
import com.orange.phone.resources.StyleResourceIds;
import com.orange.phone.resources.ViewIds;

/**
 * Used to handle Alias steps progress when showing them.
 *
 * It hides the steps beyond the given maximum number of steps.
 *
 * It also updates the steps up to the current one by changing their appearance and text color.
 */
public class AliasStepIndicator {

    private final Activity activity;
    private final int maxSteps;

    private View[] stepViews;

    public AliasStepIndicator(Activity activity, int maxSteps) {
        this.activity = activity;
        this.maxSteps = maxSteps;
        initStepViews();
    }

    private void initStepViews() {
        // Exactly three step views exist, so maxSteps is expected between 0 and 3; a larger value
        // shows them all, and a negative one throws on the array.
        stepViews = new View[3];
        stepViews[0] = activity.findViewById(ViewIds.stepOne);
        stepViews[1] = activity.findViewById(ViewIds.stepTwo);
        stepViews[2] = activity.findViewById(ViewIds.stepThree);

        for (int i = maxSteps ; i < 3 ; ++i) {
            stepViews[i].setVisibility(View.GONE);
        }
    }

    public void setCurrentStep(int currentStep) {
        // A step above the maximum is ignored and no view changes. Step 0 or below also changes
        // nothing.
        if (currentStep > maxSteps) {
            String errorMessage = "Invalid step number, max authorized : " + maxSteps;
            return;
        }
        // For currentStep 3, indices 0 and 1 get the past style and index 2 gets the current
        // style.
        for (int i = 0 ; i < currentStep ; ++i) {
            TextView tv = (TextView) stepViews[i];

            // past steps get one color, the current step another
            int color = (i < currentStep - 1)
                ? ColorIds.pastStepColor
                : ColorIds.currentStepColor;
            tv.setTextColor(activity.getColor(color));

            int mode = (i < currentStep - 1)
                ? StyleResourceIds.pastStepTextAppearance
                : StyleResourceIds.currentStepTextAppearance;
            // The text appearance resets the typeface, so bold is applied again after it.
            tv.setTextAppearance(mode);
            // always bold
            tv.setTypeface(tv.getTypeface(), Typeface.BOLD);
        }
    }
}
