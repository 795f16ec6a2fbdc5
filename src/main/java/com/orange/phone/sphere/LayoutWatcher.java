/*
 * One-shot layout listener that stops the overlay hourglass once the watched view has laid out,
 * then never fires again.
 */
package com.orange.phone.sphere;

import android.content.Context;
import android.view.View;
import android.view.ViewTreeObserver;

final class LayoutWatcher implements ViewTreeObserver.OnGlobalLayoutListener {
    final View view;
    final Context context;

    LayoutWatcher(View view, Context context) {
        this.view = view;
        this.context = context;
    }

    @Override
    public void onGlobalLayout() {
        // Unregistering first keeps later layout passes from broadcasting the stop signal again.
        view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        OverlayProgressBarActivity.stopHourglass(context);
    }
}
