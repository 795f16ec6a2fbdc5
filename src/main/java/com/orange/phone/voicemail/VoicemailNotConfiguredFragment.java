/*
 * Builds the screen shown when the voicemail app is installed but not set up: a message, a close
 * button and an empty-voicemail placeholder.
 */
package com.orange.phone.voicemail;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.orange.labs.dialler.R;
import com.orange.phone.calllog.CallLogListener2;
import com.orange.phone.widget.EmptyContentView;

/**
 * Displaying a message if Orange Visual Voicemail App installed, but not configured.
 */
public class VoicemailNotConfiguredFragment extends Fragment implements CallLogListener2 {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.voicemail_orange_vvm_not_configured_fragment, container, false);

        TextView config = v.findViewById(R.id.voicemail_orange_app_not_activated);
        // The message string gets the app's alternative name as its format argument.
        config.setText(getString(R.string.voicemail_orange_app_not_activated, new Object[]{getString(R.string.orange_app_alternative_name)}));

        View closeButton = v.findViewById(R.id.close_button);
        // The close listener records the banner as closed, recomputes the fragment in the shared
        // VoicemailFragmentManager and asks its registered listener, if any, to show the result.
        closeButton.setOnClickListener(VoicemailFragmentManager.getInstance(inflater.getContext()).createCloseClickListener());

        EmptyContentView emptyView =(EmptyContentView)v.findViewById(R.id.empty_list_view);
        emptyView.setMessage(R.string.voicemails_emptyScreen_summary);
        emptyView.setImage(R.drawable.ic_empty_voicemail);
        return v;
    }

}
