/*
 * Holds the presenter and calls its onNoCalls when run. It keeps no other state, so one instance
 * can be posted and removed by reference.
 */
package com.orange.incallui;

/**
 * Posted by {@link InCallPresenter#scheduleHideUi}: closes the call screen once its delay is over,
 * unless a call came meanwhile.
 */
class EndCallRunnable implements Runnable {
    final InCallPresenter presenter;

    EndCallRunnable(InCallPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void run() {
        presenter.onNoCalls();
    }
}
