/*
 * Click handler that moves playback back 5000 ms, refreshes the progress display and shows the
 * controls for 3000 ms; without a player the click does nothing.
 */
package com.orange.essentials.otb.ui.utils;

import android.view.View;

class RewindClickListener implements View.OnClickListener {
    final VideoControllerView controller;

    RewindClickListener(VideoControllerView videoControllerView) {
        this.controller = videoControllerView;
    }

    @Override
    public void onClick(View v) {
        if (this.controller.player != null) {
            this.controller.player.seekTo(this.controller.player.getCurrentPosition() - 5000);
            this.controller.updateProgress();
            this.controller.show(3000);
        }
    }
}
