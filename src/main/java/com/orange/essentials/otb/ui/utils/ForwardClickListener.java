/*
 * Click handler that skips playback 15000 ms ahead, refreshes the progress display and shows the
 * controls for 3000 ms; without a player the click does nothing.
 */
package com.orange.essentials.otb.ui.utils;

import android.view.View;

class ForwardClickListener implements View.OnClickListener {
    final VideoControllerView controller;

    ForwardClickListener(VideoControllerView videoControllerView) {
        this.controller = videoControllerView;
    }

    @Override
    public void onClick(View v) {
        if (this.controller.player != null) {
            this.controller.player.seekTo(this.controller.player.getCurrentPosition() + 15000);
            this.controller.updateProgress();
            this.controller.show(3000);
        }
    }
}
