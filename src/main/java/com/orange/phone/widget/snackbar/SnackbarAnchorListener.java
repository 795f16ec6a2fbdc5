/*
 * Moves a FabAnimator along with the snackbar. When shown, it calls animateDecelerate with minus
 * the snackbar_height pixel size; when hidden, it calls animateAccelerate with 0. Both are skipped
 * when no animator was given, as with SnackbarManager.showMessage(anchorView, message).
 */
package com.orange.phone.widget.snackbar;

import android.view.View;

import com.orange.labs.dialler.R;
import com.orange.phone.widget.FabAnimator;

/**
 * Used to animate a FabAnimator container when a Snackbar is
 * shown/dismissed.
 */
final class SnackbarAnchorListener implements SnackbarListener {

    final FabAnimator container;
    final View anchorView;

    SnackbarAnchorListener(FabAnimator anim, View view) {
        container = anim;
        anchorView = view;
    }

    @Override
    public void onHidden() {
        if (container != null) {
            container.animateAccelerate(2, 0, 0, true);
        }
    }

    @Override
    public void onShown() {
        if (container != null) {
            container.animateDecelerate(2, 0,
                    -anchorView.getResources().getDimensionPixelSize(R.dimen.snackbar_height),
                    true);
        }
    }
}
