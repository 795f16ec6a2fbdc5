package com.orange.incallui;

import android.os.Handler;
import android.os.SystemClock;

import com.google.common.base.Preconditions;

/**
 * Runs a callback repeatedly at a fixed interval on the Handler's thread until stopped. start
 * resets the state and calls tick at once, so the callback first fires immediately. tick then
 * posts TickRunnable at the next interval boundary after now, keeping ticks aligned to the start
 * time. stop removes the pending runnable and clears the running flag, which tick checks first, so
 * a late delivery does nothing.
 */
public class CountdownTimer extends Handler {
  private Runnable callback;
  private long interval;
  private long lastTickTime;
  private Runnable tickRunnable;
  private boolean running;

  /**
   * Constructor
   * @param callback Callback to call after the timer fires.
   */
  public CountdownTimer(Runnable callback) {
    Preconditions.checkNotNull(callback);
    this.interval = 0;
    this.lastTickTime = 0;
    this.running = false;
    this.callback = callback;
    this.tickRunnable = new TickRunnable(this);
  }

  /**
   * Internal method used to perform the periodic updates.  This method is called after every
   * scheduled tick.  Determines if the next event should be scheduled and then launches the
   * callback.
   */
  final void tick() {
    if (!running) {
      return;
    }

    long nowTick = SystemClock.uptimeMillis();
    long nextTick = lastTickTime + interval;

    // Skips missed boundaries: with interval 1000, last tick 5000 and now 7300, nextTick goes
    // 6000, 7000, 8000, so one tick is posted at 8000 instead of a burst.
    while (nowTick >= nextTick) {
      nextTick += interval;
    }

    postAtTime(tickRunnable, nextTick);
    lastTickTime = nextTick;

    callback.run();
  }

  /**
   * Starts the countdown timer.  The callback will fire repeatedly until the timer is stopped.
   * @param interval Interval for the timer.
   */
  public boolean start(long interval) {
    // A zero or negative interval would keep the loop in tick from ever advancing, so it is
    // refused.
    if (interval <= 0) {
      return false;
    }

    // Cancels a tick still queued from an earlier start, so two chains never run at once.
    stop();

    this.interval = interval;
    this.lastTickTime = SystemClock.uptimeMillis();
    this.running = true;

    tick();

    return true;
  }

  /** Stops the countdown timer. */
  public void stop() {
    removeCallbacks(tickRunnable);
    running = false;
  }
}
