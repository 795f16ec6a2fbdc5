/*
 * Screen contract the presenter drives: loading, ready and error states, progress display, speaker
 * state and periodic position updates.
 */
package com.orange.phone.voicemail;

import java.util.concurrent.ScheduledExecutorService;

public interface PlaybackView {
  void stopPlayback();

  void updateProgress(int progress, int duration);

  void startProgressUpdates(int duration, ScheduledExecutorService scheduledExecutor);

  void setSpeakerphoneState(boolean mIsSpeakerphoneOn);

  void enableControls();

  void showReady();

  void showLoading();

  void showError();

  void resetPlayback();
}
