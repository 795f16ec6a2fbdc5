/*
 * Shows caller information over another dialler by following the telephony call state. refresh
 * registers or drops one PhoneStateListener as the setting, the draw-over permission and the
 * default-dialler status change. Each callback goes to onPhoneStateChanged, which compares the new
 * state with lastCallState and keeps lastNumber across callbacks to tell incoming, outgoing,
 * missed and ended calls apart. The single OverlayView window is added lazily and removed on a new
 * call, on dismissal or when listening stops. The view reports back through OverlayListener.
 */
package com.orange.incallui.overlaymode;

import android.content.Context;
import android.graphics.PixelFormat;
import android.provider.Settings;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.WindowManager;

import com.orange.incallui.overlaymode.view.OverlayView;
import com.orange.phone.settings.UserSettingsManager;
import com.orange.phone.util.NetworkUtils;

/**
 * Overlay mode: while another app handles the calls, the caller's information shows in a window
 * over it, for incoming, outgoing and missed calls. It follows the phone state while the mode is
 * on and the app may draw over other apps.
 */
public class OverlayModeManager implements OverlayListener {

    /**
     * One manager per process, created by the first getInstance call.
     */
    private static OverlayModeManager instance;

    /**
     * The application context, so the singleton keeps no activity alive.
     */
    private final Context context;
    private final WindowManager windowManager;
    private final TelephonyManager telephonyManager;
    private OverlayView overlayView;
    /**
     * Mirrors whether phoneStateListener is registered, so refresh registers or unregisters it
     * only when this changes.
     */
    private boolean listening = false;
    /**
     * State seen by the previous callback; the switch below decides by the transition, not by the
     * new state alone.
     */
    private int lastCallState = TelephonyManager.CALL_STATE_IDLE;
    /**
     * Number of the call in progress, kept because later callbacks of the same call may come
     * without one; null between calls.
     */
    private String lastNumber;

    private final PhoneStateListener phoneStateListener = new PhoneStateListener() {
        @Override
        public void onCallStateChanged(int state, String phoneNumber) {
            onPhoneStateChanged(state, phoneNumber);
        }
    };

    private OverlayModeManager(Context context) {
        this.context = context.getApplicationContext();
        windowManager = (WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE);
        telephonyManager = (TelephonyManager) this.context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    /**
     * Synchronized so that two first callers cannot create two managers; any context works, since
     * only its application context is kept.
     */
    public static synchronized OverlayModeManager getInstance(Context context) {
        if (instance == null) {
            instance = new OverlayModeManager(context);
        }
        return instance;
    }

    /**
     * The user's choice of overlay mode, remembered in the settings.
     */
    public void setEnabled(boolean enabled) {
        UserSettingsManager.getInstance().setOverlayModeActivation(enabled);
        // Applies the new choice at once instead of waiting for the next refresh.
        refresh();
    }

    /**
     * Becomes false as soon as the draw-over permission is revoked, even while the setting stays
     * on; the TYPE_APPLICATION_OVERLAY window needs that permission.
     */
    public boolean isEnabled() {
        return UserSettingsManager.getInstance().isOverlayModeActivated()
                && Settings.canDrawOverlays(context);
    }

    /**
     * Follows the phone state only while the mode is on and another app is the dialler.
     */
    public void refresh() {
        boolean shouldListen = isEnabled() && !NetworkUtils.isDefaultDialer(context);
        if (shouldListen && !listening) {
            telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
            listening = true;
        } else if (!shouldListen && listening) {
            telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
            listening = false;
            // No overlay window stays on screen once calls are no longer followed.
            removeOverlay();
        }
    }

    void onPhoneStateChanged(int state, String phoneNumber) {
        // An empty number never overwrites a known one, so the number given while RINGING is still
        // there when the call goes IDLE.
        if (!TextUtils.isEmpty(phoneNumber)) {
            lastNumber = phoneNumber;
        }
        // The view shows the caller once its look-up ends; after a call with a number, showOverlay
        // offers the end-of-call actions, or dismisses the view when there is nothing to offer.
        // A view fills in one call: a new call starts on a new one, the earlier call's view removed.
        if (state != TelephonyManager.CALL_STATE_IDLE && lastCallState == TelephonyManager.CALL_STATE_IDLE) {
            removeOverlay();
        }
        switch (state) {
            case TelephonyManager.CALL_STATE_RINGING:
                getOverlayView().showIncomingCall(lastNumber);
                break;
            case TelephonyManager.CALL_STATE_OFFHOOK:
                // Android gives no number for an outgoing call: there is nothing to show then.
                if (lastCallState == TelephonyManager.CALL_STATE_IDLE && lastNumber != null) {
                    getOverlayView().showOutgoingCall(lastNumber);
                } else if (overlayView != null) {
                    // Example: RINGING then OFFHOOK means the incoming call was answered, because
                    // lastCallState is RINGING; the incoming view is hidden instead of replaced.
                    overlayView.hide();
                }
                break;
            default:
                // IDLE: the previous state tells a missed call apart from the end of an answered
                // or outgoing call; with no known number nothing is shown. Example: OFFHOOK then
                // IDLE, with a number and a view still there, offers the end-of-call view.
                if (lastCallState == TelephonyManager.CALL_STATE_RINGING && lastNumber != null) {
                    // Rang and went idle without being answered: a missed call.
                    getOverlayView().showMissedCall(lastNumber, System.currentTimeMillis());
                } else if (lastCallState == TelephonyManager.CALL_STATE_OFFHOOK && lastNumber != null
                        && overlayView != null) {
                    overlayView.showOverlay();
                }
                // Cleared so the next call cannot show this call's number.
                lastNumber = null;
                break;
        }
        // Updated only after the switch, because every branch above compares against the previous
        // state.
        lastCallState = state;
    }

    /**
     * Adds the window on first use only; branches that must not create one test overlayView
     * directly instead.
     */
    private OverlayView getOverlayView() {
        if (overlayView == null) {
            overlayView = new OverlayView(context);
            overlayView.setListener(this);
            // Not focusable, so key input stays with the app underneath; also shown over the lock
            // screen; full width and as tall as its content.
            WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                            | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED,
                    PixelFormat.TRANSLUCENT);
            // Pinned to the top of the screen.
            params.gravity = Gravity.TOP;
            windowManager.addView(overlayView, params);
        }
        return overlayView;
    }

    private void removeOverlay() {
        if (overlayView != null) {
            windowManager.removeView(overlayView);
            // Nulled so the next getOverlayView adds a fresh window.
            overlayView = null;
        }
    }

    @Override
    public void onHidden() {
        // With no number kept, the IDLE branch shows neither the missed-call view nor the
        // end-of-call view for this call.
        lastNumber = null;
    }

    @Override
    public void onDismissed() {
        // Dismissal ends the view: its window is taken off the screen.
        removeOverlay();
    }
}
