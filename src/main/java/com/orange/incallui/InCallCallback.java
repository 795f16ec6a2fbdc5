/*
 * Single-method callback from fragments of the call screen to their host activity.
 */
package com.orange.incallui;

import android.app.Fragment;

/**
 * An activity that hosts the call card: it is told of each fragment that attaches to it.
 */
public interface InCallCallback {

    void onAttachFragment(Fragment fragment);
}
