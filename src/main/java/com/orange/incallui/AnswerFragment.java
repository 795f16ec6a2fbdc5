package com.orange.incallui;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import com.orange.labs.dialler.R;
import com.orange.phone.messageslist.MessageItem;
import com.orange.phone.settings.quickresp.QuickResponseManager;

/**
 * The answer screen of a ringing call: its glow pad answers, declines (with a quick response),
 * or answers while holding or ending the other calls.
 */
public class AnswerFragment extends Fragment implements AnswerListener {

    private GlowPadWrapper glowPad;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.answer_fragment, container, false);
        glowPad = view.findViewById(R.id.glow_pad_view);
        glowPad.setListener(this);
        glowPad.setActivity(getActivity());
        // The pad lists the texts of the quick responses; its last row ends the calls.
        List<String> messages = new ArrayList<>();
        for (Object response : QuickResponseManager.getInstance(getActivity()).getResponses()) {
            messages.add(((MessageItem) response).getText());
        }
        messages.add(getString(R.string.receiveCallScreen_end_calls));
        glowPad.setRejectMessages(messages);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        updateWaitingCall();
    }

    /**
     * A call that comes in during another call shows both numbers.
     */
    private void updateWaitingCall() {
        CallManager callManager = CallManager.getInstance();
        Call2 incoming = callManager.getIncomingCall();
        Call2 active = callManager.getActiveOrBackgroundCall();
        if (glowPad == null || incoming == null) {
            return;
        }
        if (active != null) {
            glowPad.showSecondCallBanner(active.getNumber(), incoming.getCallerDisplayName2());
        }
        glowPad.setWaitingCall(incoming.getNumber(), incoming.getCallerDisplayName2());
    }

    void dismissDialog() {
        if (glowPad != null) {
            glowPad.reset();
        }
    }

    boolean isDialogShowing() {
        return glowPad != null && glowPad.isDialogShowing();
    }

    private void disconnectCallWithNumber(String number) {
        if (TextUtils.isEmpty(number)) {
            return;
        }
        for (Call2 call : CallManager.getInstance().getCalls()) {
            if (number.equals(call.getNumber()) && call.getState() != 4 && call.getState() != 5) {
                CallController.getInstance().disconnectCall(call.getId());
            }
        }
    }

    @Override
    public void onAnswerEndingCalls(String callNumber, String secondCallNumber) {
        disconnectCallWithNumber(callNumber);
        disconnectCallWithNumber(secondCallNumber);
        InCallPresenter.getInstance().answerIncomingCall2(getActivity());
    }

    @Override
    public void onDecline(Context context) {
        InCallPresenter.getInstance().declineIncomingCall2(context);
    }

    @Override
    public void onDeclineWithMessage(String message) {
        Call2 call = CallManager.getInstance().getIncomingCall();
        if (call != null) {
            InCallPresenter.getInstance().rejectCall(getActivity(), call, message);
        }
    }

    /**
     * Telecom puts the active call on hold when the ringing one is answered.
     */
    @Override
    public void onHoldAndAnswer() {
        InCallPresenter.getInstance().answerIncomingCall2(getActivity());
    }

    @Override
    public void onEndAllCalls() {
        for (Call2 call : CallManager.getInstance().getCalls()) {
            CallController.getInstance().disconnectCall(call.getId());
        }
    }
}
