/*
 * Click handler for the About screen's terms row. It starts TermsAndConditionsActivity through the
 * stored AboutActivity, building the intent with the application context.
 */
package com.orange.phone.settings.about;

import android.content.Intent;
import android.view.View;

import com.orange.phone.termsandconditions.TermsAndConditionsActivity;

class TermsClickListener implements View.OnClickListener {

    final AboutActivity activity;

    /**
     * Constructor with parent activity
     *
     * @param activity parent activity
     */
    TermsClickListener(AboutActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        Intent termsAndConditionsIntent = new Intent(activity.getApplicationContext(),
                TermsAndConditionsActivity.class);
        activity.startActivity(termsAndConditionsIntent);
    }

}
