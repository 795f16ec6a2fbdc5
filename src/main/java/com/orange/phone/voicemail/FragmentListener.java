/*
 * Callback through which a fragment is handed over for display.
 */
package com.orange.phone.voicemail;

import androidx.fragment.app.Fragment;

public interface FragmentListener {
    void showFragment(Fragment fragment);
}
