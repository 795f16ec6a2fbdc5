/*
 * One-shot layout listener that reapplies the fragment's dialpad-open state after the secondary
 * call info lays out.
 */
package com.orange.incallui;

import android.view.ViewTreeObserver;

class LayoutReadyListener implements ViewTreeObserver.OnGlobalLayoutListener {

    final CallCardFragment fragment;

    LayoutReadyListener(CallCardFragment callCardFragment) {
        this.fragment = callCardFragment;
    }

    @Override
    public void onGlobalLayout() {
        ViewTreeObserver t = this.fragment.secondaryCallInfo.getViewTreeObserver();
        if (!t.isAlive()) {
            return;
        }
        // Removed first so later layouts don't reapply the state; a dead observer skips both
        // steps.
        t.removeOnGlobalLayoutListener(this);
        fragment.setDialpadOpened(fragment.dialpadOpened);
    }
}
