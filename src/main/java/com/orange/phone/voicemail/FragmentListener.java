package com.orange.phone.voicemail;

import androidx.fragment.app.k;

/**
 * Receives the fragment the voicemail tab should show.
 */
public interface FragmentListener {
    void showFragment(k fragment);
}
