/*
 * Mirrors the typed one-time code into the activity's per-digit views on every edit. It clears any
 * shown error once input is present, and enables validation only when exactly four characters are
 * entered.
 */
package com.orange.phone.business.alias.activity;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

class AliasAuthenticateNumberWatcher implements TextWatcher {

    final AliasAuthenticateNumberActivity activity;

    AliasAuthenticateNumberWatcher(AliasAuthenticateNumberActivity activity) {
        this.activity = activity;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(final Editable s) {
        final Editable otpNumber = activity.codeInput.getText();
        // Digits are reset first so that deleted characters don't leave stale text in their boxes.
        // The loop then writes one box per character, so otpDigits must hold at least as many
        // views as the input length.
        activity.resetOtpDigits();
        //Update each character's value
        final int otpSize = otpNumber.length();
        for (int i = 0; i < otpSize; i++) {
            activity.otpDigits[i].setText(Character.toString(otpNumber.charAt(i)));
        }

        //Hiding the error message once input starts
        if (otpSize > 0) {
            activity.clearErrorState();
            activity.errorView.setVisibility(View.INVISIBLE);
        }

        // For example, "123" keeps validation disabled while "1234" enables it; the partial text
        // is still passed on below.
        activity.setValidateEnabled(otpSize == 4);
        activity.buildAndPrepareOTPInfo(otpNumber.toString());
    }
}
