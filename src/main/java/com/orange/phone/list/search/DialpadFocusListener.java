/*
 * Dims the fragment's emergency button while the watched view has focus and restores full opacity
 * when focus leaves, using alpha values held by the fragment.
 */
package com.orange.phone.list.search;

import android.view.View;

class DialpadFocusListener implements View.OnFocusChangeListener {

    final ODDialpadSearchFragment fragment;

    DialpadFocusListener(ODDialpadSearchFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            fragment.emergencyButton.setAlpha(fragment.dimmedAlpha);
        } else {
            fragment.emergencyButton.setAlpha(fragment.opaqueAlpha);
        }
    }
}
