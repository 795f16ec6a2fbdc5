/*
 * CountdownTimer posts this to its Handler, and each run calls the owner's tick, which posts it
 * again.
 */
package com.orange.incallui;

class TickRunnable implements Runnable {
  final CountdownTimer owner;
  
  TickRunnable(CountdownTimer owner) {
      this.owner = owner;
  }
  
  @Override
  public void run() {
      this.owner.tick();
  }
}
