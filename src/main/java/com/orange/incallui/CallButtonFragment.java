/*
 * Shows the calls that make up the active or held conference as rows with merge and end buttons,
 * plus a button to add a call. The list follows CallManager only while the fragment is registered
 * as a listener. setManageConferenceVisible(true) registers it, and registering calls
 * onCallListChange at once, so the rows fill straight away. Incoming calls and disconnects rebuild
 * the whole list the same way. onDestroyView unregisters the fragment.
 */
package com.orange.incallui;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.orange.labs.dialler.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The conference manager: lists the participants of the conference call, each with its merge
 * and end buttons, and a button to add a call.
 */
public class CallButtonFragment extends Fragment implements CallListListener {

    static final String TAG = "CallButtonFragment";

    /**
     * Null until onCreateView runs, and onCallListChange ignores updates until then.
     */
    private ParticipantAdapter adapter;
    /**
     * Every row shares these two listener instances. The row's call id reaches them through the
     * button tag set in getView.
     */
    private final View.OnClickListener mergeListener = new MergeClickListener(this);
    private final View.OnClickListener endCallListener = new EndCallClickListener(this);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.conference_manager_fragment, container, false);
        ListView list = view.findViewById(R.id.conference_participant_list);
        adapter = new ParticipantAdapter(getActivity());
        list.setAdapter(adapter);
        view.findViewById(R.id.conference_add_call_button).setOnClickListener(new CallClickListener(this));
        return view;
    }

    /**
     * The list follows the calls while the manager shows.
     */
    public void setManageConferenceVisible(boolean visible) {
        if (visible) {
            CallManager.getInstance().addListener(this);
        } else {
            CallManager.getInstance().removeListener(this);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        CallManager.getInstance().removeListener(this);
    }

    @Override
    public void onIncomingCall(Call2 call) {
        onCallListChange(CallManager.getInstance());
    }

    @Override
    public void onDisconnect(Call2 call) {
        onCallListChange(CallManager.getInstance());
    }

    @Override
    public void onCallListChange(CallManager callManager) {
        // Updates can arrive before the view exists, because addListener calls back as soon as the
        // fragment registers.
        if (adapter == null) {
            return;
        }
        List<Call2> participants = new ArrayList<>();
        // Rows come only from a conference in the active state, or else the held one. Any other
        // call, or none, gives an empty list.
        Call2 conference = callManager.getActiveOrBackgroundCall();
        if (conference != null && conference.isConferenceCall()) {
            for (String childId : conference.getChildren()) {
                Call2 child = callManager.findCall(childId);
                // Child ids that CallManager no longer holds are skipped, so no row is built for a
                // missing call.
                if (child != null) {
                    participants.add(child);
                }
            }
        }
        // The list is rebuilt from nothing each time, so removed participants vanish and the order
        // follows getChildren.
        adapter.clear();
        adapter.addAll(participants);
    }

    private class ParticipantAdapter extends ArrayAdapter<Call2> {

        ParticipantAdapter(Context context) {
            super(context, R.layout.conference_participant_item);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row is rebound in full below, tags and listeners included, so nothing of
            // its previous call remains.
            View row = convertView != null ? convertView
                    : LayoutInflater.from(getContext()).inflate(R.layout.conference_participant_item, parent, false);
            Call2 call = getItem(position);
            // An empty or null display name falls back to the call's number.
            String name = call.getCallerDisplayName2();
            ((TextView) row.findViewById(R.id.participant_name))
                    .setText(TextUtils.isEmpty(name) ? call.getNumber() : name);
            View mergeButton = row.findViewById(R.id.participant_merge_button);
            mergeButton.setTag(call.getId());
            mergeButton.setOnClickListener(mergeListener);
            View endButton = row.findViewById(R.id.participant_end_button);
            endButton.setTag(call.getId());
            endButton.setOnClickListener(endCallListener);
            return row;
        }
    }
}
