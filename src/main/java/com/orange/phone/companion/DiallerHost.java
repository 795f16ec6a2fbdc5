package com.orange.phone.companion;

import androidx.fragment.app.k;

/**
 * Implemented by whatever shows dialler content and can close it.
 */
public interface DiallerHost {

    k getFragment();

    /**
     * Closes the hosted content.
     */
    void dismiss();

}
