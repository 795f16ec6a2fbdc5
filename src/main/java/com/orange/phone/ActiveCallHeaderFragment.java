/*
 * Shows a header for the primary ongoing call: its name, elapsed time and an animated or paused
 * icon. The header is hidden when the call list is empty. onResume registers a HeaderCallListener
 * with CallManager and onPause removes it. Each call-list change calls updateVisibility, which
 * reloads the header only when the primary call's number differs from the one on screen. After a
 * reload, a CountdownTimer started with 1000 calls back into updateCallInfo. That method fills in
 * a late display name, swaps the icon when the call's state changes, and shows time elapsed since
 * the connect time.
 */
package com.orange.phone;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.orange.incallui.Call2;
import com.orange.incallui.CallListListener;
import com.orange.incallui.CallManager;
import com.orange.incallui.CountdownTimer;
import com.orange.incallui.InCallActivity;
import com.orange.labs.dialler.R;
import com.orange.phone.util.ActivityHelper;
import com.orange.phone.util.TextDirectionUtils;

public class ActiveCallHeaderFragment extends Fragment {

    private static final String logTag = ActiveCallHeaderFragment.class.getSimpleName();

    private View rootView;
    private TextView nameView;
    private TextView durationView;
    private ImageView iconView;

    private CallManager callManager;
    /**
     * Number of the call currently on screen; null forces the next updateVisibility to reload the
     * header.
     */
    private String currentCallNumber;
    private String displayName;
    /**
     * Zero means the connect time is not known yet, and the duration text is not updated.
     */
    private long callStartTime = 0;
    /**
     * Starts at 0, so the first state read from a call always counts as a change.
     */
    private int lastCallState;

    private CountdownTimer countdownTimer;

    private final CallListListener callListener = new HeaderCallListener(this);

    public ActiveCallHeaderFragment() {
    }

    /**
     * Returns false when there is no primary call, so the header is then never reloaded, only
     * hidden or shown.
     */
    private boolean isCallChanged() {
        Call2 activeCall = CallManager.getInstance().getPrimaryCall();
        return activeCall != null && !activeCall.getNumber().equals(currentCallNumber);
    }

    private boolean hasActiveCalls() {
        int numberOfCalls = callManager.getCalls().size();
        return numberOfCalls > 0;
    }

    private void startIconAnimation() {
        // The cast requires the icon's drawable to be an AnimationDrawable, which is why callers
        // set the animated call icon before calling this. setVisible(true, true) restarts it from
        // its first frame.
        AnimationDrawable animDrawable = (AnimationDrawable) iconView.getDrawable();
        if (!animDrawable.isRunning()) {
            animDrawable.setCallback(iconView);
            animDrawable.setVisible(true, true);
            animDrawable.start();
        }
    }

    private void showActiveCall() {
        // Reset, so the new call's connect time is read again in updateCallInfo.
        callStartTime = 0;

        if (nameView != null) {
            Call2 activeCall = CallManager.getInstance().getPrimaryCall();
            if (activeCall != null) {
                currentCallNumber = activeCall.getNumber();
                displayName = activeCall.getDisplayName();

                if (!TextUtils.isEmpty(displayName)) {
                    rootView.setVisibility(View.VISIBLE);
                }

                nameView.setText(displayName);

                TextDirectionUtils.setAlignedTextDirection(nameView, displayName);
                iconView.setImageResource(R.drawable.od_call_notification_icon);
                startIconAnimation();
                // An existing timer is stopped before being restarted, so only one timer drives
                // updateCallInfo.
                if (countdownTimer != null) {
                    countdownTimer.stop();
                } else {
                    countdownTimer = new CountdownTimer(this::updateCallInfo);
                }
                countdownTimer.start(1000);
            }
        }
    }

    private void updateCallInfo() {
        Call2 activeCall = CallManager.getInstance().getPrimaryCall();
        // With no primary call, the timer stops and the start time resets; the remaining branches
        // all check for null and do nothing.
        if (activeCall == null) {
            callStartTime = 0;
            countdownTimer.stop();
        }

        // The name may be empty when the call is first shown, so it is retried on every tick until
        // a non-empty name arrives.
        if (TextUtils.isEmpty(displayName)) {
            if (activeCall != null) {
                displayName = activeCall.getDisplayName();
                nameView.setText(displayName);
                TextDirectionUtils.setAlignedTextDirection(nameView, displayName);
                if (!TextUtils.isEmpty(displayName)) {
                    rootView.setVisibility(View.VISIBLE);
                }
            }
        }

        // Icons change only on a state transition. For example, going from 3 to 8 shows the paused
        // icon, and going from 8 back to 3 restores and restarts the animated icon.
        if (activeCall != null && activeCall.getState() != lastCallState) {
            lastCallState = activeCall.getState();
            // 8: call on hold
            if (lastCallState == 8) {
                if (iconView.getDrawable() instanceof android.graphics.drawable.AnimationDrawable) {
                    // Stop the call anim before switching to the hold icon.
                    AnimationDrawable animDrawable = (AnimationDrawable) iconView.getDrawable();
                    animDrawable.setVisible(false, false);
                    animDrawable.stop();
                }
                iconView.setImageResource(R.mipmap.ic_status_paused);
            } else {
                if (!(iconView.getDrawable() instanceof android.graphics.drawable.AnimationDrawable)) {
                    iconView.setImageResource(R.drawable.od_call_notification_icon);
                }
                startIconAnimation();
            }
        }

        // The connect time is read once, when the call is first seen in state 3, and then kept
        // until showActiveCall or a missing call resets it.
        if (callStartTime == 0 && activeCall != null) {
            // 3: call active
            if (activeCall.getState() == 3) {
                callStartTime = activeCall.getConnectTime();
            }
        }

        if (durationView != null && callStartTime != 0) {
            long now = System.currentTimeMillis();
            // For example, now - start = 125000 ms gives 125 s, which formats as "02:05".
            String elapsedTime = DateUtils.formatElapsedTime((now - callStartTime) / 1000);
            durationView.setText(elapsedTime);
        }
    }

    /**
     * Called from onResume and from HeaderCallListener on every call-list change.
     */
    final void updateVisibility() {
        boolean hasActiveCalls = hasActiveCalls();
        if ((hasActiveCalls) && isCallChanged()) {
            showActiveCall();
        }
        // Visibility follows only whether calls exist, and this overrides any visibility set
        // inside showActiveCall.
        rootView.setVisibility(hasActiveCalls ? View.VISIBLE : View.GONE);
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (countdownTimer != null) {
            countdownTimer.stop();
            countdownTimer = null;
        }
        // Clearing the number makes isCallChanged true on the next updateVisibility, so a
        // recreated view gets filled in.
        currentCallNumber = null;
    }

    @Override
    public void onPause() {
        super.onPause();
        // The listener is registered only while the fragment is resumed; onResume adds it back.
        callManager.removeListener(callListener);
    }

    @Override
    public void onResume() {
        super.onResume();
        callManager = CallManager.getInstance();
        callManager.addListener(callListener);
        updateVisibility();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        callManager = CallManager.getInstance();
        rootView = createHeaderView(inflater, container);
        return rootView;
    }

    private View createHeaderView(LayoutInflater inflater, ViewGroup container) {
        View root = inflater.inflate(R.layout.active_call_header_layout, container, false);
        nameView = root.findViewById(R.id.active_call_name);
        durationView = root.findViewById(R.id.active_call_duration);
        iconView = root.findViewById(R.id.active_call_icon);

        // Open the in-call screen when clicked
        final Context appContext = getContext().getApplicationContext();
        root.setOnClickListener(v -> ActivityHelper.startActivitySafe(appContext, InCallActivity.createIntent(appContext, false, false)));
        return root;
    }
}
