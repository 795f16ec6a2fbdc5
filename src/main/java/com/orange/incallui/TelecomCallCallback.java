/*
 * Forwards three telecom Call.Callback events to the presenter, keyed by the telecom Call. The
 * other callback events keep the platform's empty defaults.
 */
package com.orange.incallui;

import android.telecom.Call;

/**
 * Registered on each telecom call that is added: hands its detail changes, its state changes and
 * its post-dial waits to the presenter.
 */
class TelecomCallCallback extends Call.Callback {
    final InCallPresenter presenter;

    TelecomCallCallback(InCallPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onStateChanged(Call call, int state) {
        // The state argument is not passed on, only the call.
        presenter.onCallStatusChanged(call);
    }

    @Override
    public void onDetailsChanged(Call call, Call.Details details) {
        presenter.onDetailsChanged(call, details);
    }

    @Override
    public void onPostDialWait(Call call, String remainingPostDialSequence) {
        presenter.onPostDialWait(call, remainingPostDialSequence);
    }
}
