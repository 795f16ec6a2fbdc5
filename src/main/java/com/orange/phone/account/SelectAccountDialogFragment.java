/*
 * Lists phone account handles with their label and icon, and reports the tapped one to a listener.
 * The title and the accounts travel in the arguments bundle, while the listener is held in a field
 * that newInstance sets. A tap sets the selected flag before the dialog is dismissed, and
 * onDismiss uses that flag to tell a choice from a cancel. Each showing therefore reports at most
 * one of the two callbacks.
 */
package com.orange.phone.account;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.telecom.PhoneAccountHandle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks the user which phone account (SIM or sphere) to place a call with.
 */
public class SelectAccountDialogFragment extends DialogFragment {

    private static final String ARG_TITLE = "title";
    private static final String ARG_TITLE_TEXT = "title_text";
    private static final String ARG_ACCOUNTS = "accounts";

    private SelectAccountListener listener;
    /**
     * Set by an item tap and read in onDismiss, so the dismissal that follows a choice is not also
     * reported as a cancel.
     */
    private boolean selected;

    /**
     * Receives the account the user picked.
     */
    public interface SelectAccountListener {
        void onAccountSelected(PhoneAccountHandle selectedAccountHandle);

        /**
         * The default does nothing, so listeners that only care about a choice need not implement
         * it.
         */
        default void onAccountSelectionCancelled() {
        }
    }

    /**
     * Base of the listeners that also act when the user cancels the choice.
     */
    public abstract static class SelectAccountListenerImpl implements SelectAccountListener {
        @Override
        public void onAccountSelectionCancelled() {
        }
    }

    public static SelectAccountDialogFragment newInstance(int titleResId, List<PhoneAccountHandle> accountHandles,
            SelectAccountListener listener) {
        return newInstance(titleResId, null, accountHandles, listener);
    }

    /**
     * accountHandles must not be null, since it is copied into the ArrayList the bundle needs. A
     * non-null title overrides titleResId.
     */
    public static SelectAccountDialogFragment newInstance(int titleResId, CharSequence title,
            List<PhoneAccountHandle> accountHandles, SelectAccountListener listener) {
        SelectAccountDialogFragment fragment = new SelectAccountDialogFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_TITLE, titleResId);
        args.putCharSequence(ARG_TITLE_TEXT, title);
        args.putParcelableArrayList(ARG_ACCOUNTS, new ArrayList<>(accountHandles));
        fragment.setArguments(args);
        fragment.listener = listener;
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Context context = getActivity();
        final List<PhoneAccountHandle> accounts = getArguments().getParcelableArrayList(ARG_ACCOUNTS);
        final AccountDisplay accountDisplay = AccountDisplay.getInstance();
        // The base adapter fills text1 from each handle's string form. getView then replaces that
        // text with the display label and puts the account icon at the start edge.
        ArrayAdapter<PhoneAccountHandle> adapter = new ArrayAdapter<PhoneAccountHandle>(context,
                android.R.layout.select_dialog_item, android.R.id.text1, accounts) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView view = (TextView) super.getView(position, convertView, parent);
                PhoneAccountHandle handle = getItem(position);
                view.setText(accountDisplay.getLabel(context, handle));
                view.setCompoundDrawablesRelativeWithIntrinsicBounds(
                        accountDisplay.getIcon(context, handle), null, null, null);
                return view;
            }
        };
        CharSequence title = getArguments().getCharSequence(ARG_TITLE_TEXT);
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setAdapter(adapter, (dialog, which) -> {
                    // which is the tapped position and matches the index in accounts, because the
                    // adapter was built on that same list.
                    selected = true;
                    if (listener != null) {
                        listener.onAccountSelected(accounts.get(which));
                    }
                });
        if (title != null) {
            builder.setTitle(title);
        } else {
            builder.setTitle(getArguments().getInt(ARG_TITLE));
        }
        return builder.create();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // A dismissal without a choice (back, outside touch) counts as a cancel.
        if (!selected && listener != null && getActivity() != null && !getActivity().isChangingConfigurations()) {
            // A rotation also dismisses the dialog, so configuration changes are kept from
            // counting as a cancel.
            listener.onAccountSelectionCancelled();
        }
        super.onDismiss(dialog);
    }
}
