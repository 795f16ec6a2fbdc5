package com.orange.incallui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import com.orange.labs.dialler.R;

public class WaitPromptDialog extends DialogFragment {
    String callId;
    private String number;

    /** Used when the fragment is restored; the values come back from its arguments. */
    public WaitPromptDialog() {
    }

    /**
     * The values arrive through the constructor and are kept in the fragment arguments, so that a
     * restored prompt has them. The ValidFragment lint check is suppressed for it.
     */
    @SuppressLint("ValidFragment")
    public WaitPromptDialog(String callId, String number) {
        Bundle args = new Bundle();
        args.putString("callId", callId);
        args.putString("number", number);
        setArguments(args);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        // Cancelling, such as by back or an outside tap, cancels the wait for this call id with
        // false.
        CallController.getInstance().cancelWait(callId, false);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        super.onCreateDialog(savedInstanceState);
        callId = getArguments().getString("callId");
        number = getArguments().getString("number");

        StringBuilder msg = new StringBuilder();
        msg.append(getResources().getText(R.string.wait_prompt_str));
        // The number is appended right after the prompt text, with no separator added here.
        msg.append(number);

        AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
        dialog.setMessage(msg.toString());

        dialog.setPositiveButton(R.string.pause_prompt_yes, new AcceptClickListener(this));
        dialog.setNegativeButton(R.string.pause_prompt_no, new CancelClickListener(this));
        return dialog.create();
    }
}
