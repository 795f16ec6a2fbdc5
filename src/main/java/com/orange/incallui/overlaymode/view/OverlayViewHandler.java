/*
 * Handles messages posted for an overlay view, holding the view only through a weak reference so
 * pending messages do not keep it reachable. Message 42 dismisses the view and 43 hides it; any
 * other code, or a view that has been collected, is ignored.
 */
package com.orange.incallui.overlaymode.view;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import java.lang.ref.WeakReference;

class OverlayViewHandler extends Handler {
    private WeakReference<OverlayView> viewRef;

    OverlayViewHandler(OverlayView overlayView) {
        viewRef = new WeakReference<>(overlayView);
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);

        OverlayView overlayView = viewRef.get();
        if (overlayView != null) {
            switch (msg.what) {
                case 42:
                    overlayView.dismiss();
                    break;
                case 43:
                    overlayView.setVisibility(View.GONE);
                    break;
                default:
                    break;
            }
        }
    }
}
