/*
 * Declares a host that exposes a Fragment and can be dismissed.
 */
package com.orange.phone.companion;

import androidx.fragment.app.Fragment;

public interface DiallerHost {

    Fragment getFragment();

    void dismiss();

}
