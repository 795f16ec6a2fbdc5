/*
 * Shows a voicemail information dialog through the fragment manager under the tag
 * voicemailSettings. The flag travels as the SHOW_LINK_TO_SETTING argument, so it is restored
 * along with the fragment's arguments. onCreateDialog reads the flag back. When it is true, the
 * dialog gets a Cancel button and a settings button wired to VoicemailSettingsAction; otherwise it
 * gets a single OK button with no listener.
 */
package com.orange.phone.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

public class VoicemailDialogFragment extends DialogFragment {

    /**
     * showAlwaysAsk is stored unchanged as SHOW_LINK_TO_SETTING.
     */
    public static void show(androidx.fragment.app.FragmentManager fragmentManager, boolean showAlwaysAsk) {
        final VoicemailDialogFragment fragment = new VoicemailDialogFragment();
        final Bundle args = new Bundle();
        args.putBoolean("SHOW_LINK_TO_SETTING", showAlwaysAsk);
        fragment.setArguments(args);
        fragment.show(fragmentManager, "voicemailSettings");
    }

    @Override
    public Dialog onCreateDialog(Bundle bundle) {

        Bundle args = requireArguments();
        // The application context goes to the settings action, which starts the settings screen
        // with FLAG_ACTIVITY_NEW_TASK.
        Context context = requireActivity().getApplicationContext();
        Dialog2 dialog;
        // A missing or false flag builds the OK-only dialog.
        if (args.containsKey("SHOW_LINK_TO_SETTING") && args.getBoolean("SHOW_LINK_TO_SETTING")) {
            final VoicemailSettingsAction voicemailSettingsAction = new VoicemailSettingsAction(this, context);
            DialogBuilder dialogBuilder = new DialogBuilder(requireActivity());
            dialogBuilder.setMessage(com.orange.labs.dialler.R.string.dialpad_voicemail_dialog_content);
            dialogBuilder.setNegativeButton(android.R.string.cancel, null);
            dialogBuilder.setPositiveButton(com.orange.labs.dialler.R.string.dialpad_voicemail_dialog_settings_button,
                    voicemailSettingsAction);
            dialogBuilder.setCancelable(false);
            dialog = dialogBuilder.build();
        } else {
            DialogBuilder dialogBuilder = new DialogBuilder(requireActivity());
            dialogBuilder.setMessage(com.orange.labs.dialler.R.string.dialpad_voicemail_dialog_content);
            dialogBuilder.setPositiveButton(android.R.string.ok, null);
            dialogBuilder.setCancelable(false);
            dialog = dialogBuilder.build();
        }

        return dialog;
    }
}
