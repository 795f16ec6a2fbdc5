/*
 * Revalidates the landline number on each text change by reading the activity's phone input field
 * and passing its current string to validateNumber.
 */
package com.orange.phone.business.alias.activity;

import android.text.Editable;
import android.text.TextWatcher;

class AliasEnterLandlineWatcher implements TextWatcher {

    final AliasEnterLandlineActivity activity;

    AliasEnterLandlineWatcher(AliasEnterLandlineActivity activity) {
        this.activity = activity;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // The text is read from the field itself rather than from the s argument, so
        // validateNumber always gets the whole current value.
        activity.validateNumber(activity.phoneInputLayout.getText().toString());
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
