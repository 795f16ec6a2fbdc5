/*
 * Runs with one Call2: doInBackground checks its number off the main thread, and onPostExecute
 * copies the result into two InCallPresenter fields on the main thread.
 */
package com.orange.incallui;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.orange.phone.util.InitiateCallUtil;

/**
 * Looks up, away from the main thread, whether the number of a call that is ringing or going
 * out is a contact. A call with a contact may lead to the rating prompt, and its end-of-call
 * screen has no contact actions, so it closes sooner.
 */
class CallAddedTask extends AsyncTask<Call2, Void, Boolean> {
    final InCallPresenter presenter;
    final Context context;
    final int state;

    CallAddedTask(InCallPresenter presenter, Context context, int state) {
        this.presenter = presenter;
        this.context = context;
        this.state = state;
    }

    @Override
    protected Boolean doInBackground(Call2... calls) {
        // Only the first call is used; no call, a null call or an empty number gives false without
        // any lookup.
        Call2 call = calls.length > 0 ? calls[0] : null;
        if (call == null || TextUtils.isEmpty(call.getNumber())) {
            return false;
        }
        return InitiateCallUtil.isInContacts(context, call.getNumber());
    }

    @Override
    protected void onPostExecute(Boolean inContacts) {
        // Both flags get the same value, overwriting whatever an earlier task set.
        presenter.ratingEligible = inContacts;
        presenter.timeoutShortened = inContacts;
    }
}
