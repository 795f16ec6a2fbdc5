/*
 * Debug screen that reuses the in-call layout and CallCardFragment to show a simulated incoming
 * call, then hands the presenter a hand-made spam verdict one second later. onCreate adds the
 * fragment and runs its transaction at once, so onResume can reach the fragment's presenter and
 * view. onResume drives the presenter into the INCOMING state with a SpamFakeCallManager and wires
 * the end-call button to close the screen. The delayed callback builds the SpamStatus from that
 * manager's incoming call number.
 */
package com.orange.phone.spam;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.ComponentName;
import android.os.Bundle;
import android.os.Handler;
import android.telecom.PhoneAccountHandle;
import android.view.View;

import com.orange.incallui.CallCardFragment;
import com.orange.incallui.CallScreenPresenter;
import com.orange.incallui.InCallPresenter;
import com.orange.incallui.CallManager;
import com.orange.incallui.InCallCallback;
import com.orange.labs.dialler.R;
import com.orange.phone.ODActivity;
import com.orange.phone.analytics.CoreTag;
import com.orange.phone.analytics.Tag;
import com.orange.phone.contact.ContactDisplayData;
import com.orange.phone.multiservice.MultiServiceAccount;
import com.orange.phone.multiservice.NumberInfoManager;

import java.util.ArrayList;

/**
 * Debug Activity displaying a fake incoming call with simulated spam information.
 */
public class SpamFakeCallActivity extends ODActivity implements InCallCallback {

    private CallCardFragment callCardFragment;
    /**
     * Source of the fake incoming call. The presenter receives it with the INCOMING state, and
     * createFakeSpamStatus looks up its number.
     */
    private CallManager callListener = new SpamFakeCallManager(this);

    PhoneAccountHandle fakePhoneAccount = new PhoneAccountHandle(new ComponentName("com.orange.phone", "FakeCall"), "fake");

    @Override
    protected Tag.Activity getTrackingTag() {
        return CoreTag.Activity.SPAM_FAKE_CALL;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.incall_screen);
        // Do not overlap top of screen.
        findViewById(R.id.main).setFitsSystemWindows(true);

        final FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        callCardFragment = new CallCardFragment();
        transaction.add(R.id.main, callCardFragment, "call_card_tag");
        transaction.show(callCardFragment);
        transaction.commit();
        // Runs the committed transaction immediately, so the fragment is attached and its view
        // exists before onResume calls getPresenter and getView.
        fragmentManager.executePendingTransactions();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The presenter is set up again on every resume. Returning to the screen replays the whole
        // simulation, including a new delayed spam update.
        final CallScreenPresenter presenter = (CallScreenPresenter) callCardFragment.getPresenter();
        presenter.init(this);
        callCardFragment.updateContact(new ContactDisplayData(), false);
        callCardFragment.setCallAccount("Fake call", null, false);
        // Moves the call card into the INCOMING state, with callListener supplying the call data.
        presenter.onStateChange(null, InCallPresenter.InCallState.INCOMING, callListener);

        View view = callCardFragment.getView().findViewById(R.id.floating_end_call_action_button);
        view.setOnClickListener(v -> finish());

        callCardFragment.asCallCardView();
        callCardFragment.setEndCallButtonEnabled(true);
        callCardFragment.hideNotificationViews();

        // Simulate delay before receiving spam info
        Handler handler = new Handler();
        // The Handler is created on the main thread, so the spam update runs there 1000 ms after
        // each resume.
        handler.postDelayed(() -> presenter.updateSpamStatus(createFakeSpamStatus()), 1000);
    }

    @Override
    public void onAttachFragment(Fragment fragment) {
    }


    /**
     * Builds a confirmed-spam verdict: every positive counter is 0, there are 30 negative votes,
     * and the main type is TYPE_NAMES[0]. The split over the first three type names is 0.75, 0.25
     * and 0, which sums to 1. The SpamStatus constructor first looks the number up in the offline
     * list, so the isSpam and mainSpamType it sets are overwritten here.
     */
    private SpamStatus createFakeSpamStatus() {
        MultiServiceAccount account = NumberInfoManager.getInstance(this).getNormalizedNumber(callListener.getIncomingCall().getNumber());
        SpamStatus spamStatus = new SpamStatus(this, account);
        spamStatus.isSpam = true;
        spamStatus.userChoice = false;
        spamStatus.positive = 0;
        spamStatus.positive33700 = 0;
        spamStatus.positiveTopAppelant = 0;
        spamStatus.positiveStopSecret = 0;
        spamStatus.negative = 30;
        spamStatus.mainSpamType = SpamTypes.TYPE_NAMES[0];
        spamStatus.spamTypesRepartition = new ArrayList<>(3);
        SpamCategory category1 = new SpamCategory();
        category1.category = SpamTypes.TYPE_NAMES[0];
        category1.ratio = 0.75f;
        spamStatus.spamTypesRepartition.add(category1);
        SpamCategory category2 = new SpamCategory();
        category2.category = SpamTypes.TYPE_NAMES[1];
        category2.ratio = 0.25f;
        spamStatus.spamTypesRepartition.add(category2);
        SpamCategory category3 = new SpamCategory();
        category3.category = SpamTypes.TYPE_NAMES[2];
        category3.ratio = 0f;
        spamStatus.spamTypesRepartition.add(category3);
        return spamStatus;
    }

}
