/*
 * Call-state changes (acted on only when off-hook status flips), orientation changes, audio state
 * changes, screen-on requests and D-pad changes all funnel into applyScreenState. That method
 * acquires or releases the lock from the audio route and these flags. DisplayStateListener reports
 * display on/off changes, which are passed on to the ProximityPresenter. tearDown undoes the
 * registrations the constructor makes.
 */
package com.orange.incallui;

import android.content.Context;
import android.content.res.Configuration;
import android.hardware.display.DisplayManager;
import android.os.PowerManager;
import android.telecom.CallAudioState;

/*
 * Manages the proximity wake lock during calls, based on the call state, the audio route,
 * the UI orientation and whether a keyboard or D-Pad is open.
 */
public class ScreenWakeController implements CallUiListener, OrientationListener, AudioModeListener {
	private static final String TAG = "G1";

	/**
	 * This stays null when the device lacks proximity screen-off support, and acquire and release
	 * then do nothing.
	 */
	private final PowerManager.WakeLock wakeLock;

	private final PowerManager powerManager;
	private final DisplayStateListener proximityWatcher;
	private final ProximityPresenter presenter;

	private final AudioModeProvider callList;

	private int uiOrientation = Configuration.ORIENTATION_UNDEFINED;

	private boolean keyboardOpen;
	private boolean dpadOpen;
	private boolean screenOnRequested = false;
	private boolean offHook = false;


	/**
	 * The constructor registers this object with the presenter, with a new DisplayStateListener
	 * and with the audio mode provider; tearDown reverses these registrations.
	 */
	ScreenWakeController(final Context a_context, final AudioModeProvider a_callList, final ProximityPresenter a_presenter) {
		powerManager = (PowerManager) a_context.getSystemService(Context.POWER_SERVICE);
		if (powerManager.isWakeLockLevelSupported(PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK)) {
			wakeLock =
				powerManager.newWakeLock(PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK, TAG);
		} else {
			wakeLock = null;
		}

		presenter = a_presenter;
		presenter.setScreenWakeController(this);
		final DisplayManager displayManager =
			(DisplayManager) a_context.getSystemService(Context.DISPLAY_SERVICE);
		proximityWatcher = new DisplayStateListener(this, displayManager);
		proximityWatcher.registerListener();

		callList = a_callList;

		a_callList.addListener(this);
	}

	final void onDisplayStateChanged(final boolean a_isOn) {
		String nextLine = "isDisplayOn: " + a_isOn;

		presenter.onScreenStateChanged(a_isOn);
	}

	/*
     * Release the wake lock, if any is held.  This will not
     * change the state of the screen, just will let it
     * power off after the normal timeout.
     */
	private void releaseWakeLock(final boolean a_force) {
		if (wakeLock != null && wakeLock.isHeld()) {
			// A forced release (flag 0) lets the screen come back at once. Otherwise
			// RELEASE_FLAG_WAIT_FOR_NO_PROXIMITY keeps the screen off until nothing is near the
			// sensor.
			wakeLock.release(a_force ? 0 : PowerManager.RELEASE_FLAG_WAIT_FOR_NO_PROXIMITY);
		}
	}

	/**
	 * Detaches from the provider, tells the presenter the screen is off, stops display monitoring,
	 * then force-releases the lock.
	 */
	public void tearDown() {
		callList.removeListener(this);

		presenter.onScreenStateChanged(false);
		proximityWatcher.unregisterListener();

		releaseWakeLock(true);
	}

	/*
     * Acquire wake lock to turn the screen off when the proximity sensor
     * activates.
     */
	private void acquireWakeLock() {
		if (wakeLock != null && !wakeLock.isHeld()) {
			wakeLock.acquire();
		}
	}

	@Override
	public void onOrientationChanged(final int a_orientation) {
		uiOrientation = a_orientation;
		updateScreenState();
	}

	private void updateScreenState() {
		applyScreenState(keyboardOpen, screenOnRequested, dpadOpen);
	}

	@Override
	public void onStateChange(final InCallPresenter.InCallState a_oldState, final InCallPresenter.InCallState a_newState, final CallManager a_callList) {
		// Off hook means an outgoing call, or the in-call state with an active call; INCALL
		// without an active call does not count.
		final boolean offhook = (InCallPresenter.InCallState.INCALL == a_newState && a_callList.hasActiveCall())
				|| (InCallPresenter.InCallState.OUTGOING == a_newState);
		if (offhook != offHook) {
			offHook = offhook;
			// Orientation is reset on every off-hook change, so a stale landscape value cannot
			// keep forcing the screen on before the next orientation report.
			uiOrientation = Configuration.ORIENTATION_UNDEFINED;
			presenter.onScreenStateChanged(offHook);
			updateScreenState();
		}
	}

	@Override
	public void onSpeakerChanged(final boolean a_isEnabled) {
	}

	@Override
	public void onAudioRouteChanged(final int a_newRoute) {
	}

	@Override
	public void onAudioStateChanged(final int a_audioState) {
		updateScreenState();
	}

	/**
	 * A false request is honoured only while the screen is on; with the screen off,
	 * screenOnRequested keeps its previous value.
	 */
	void onScreenOnRequested(final boolean a_requested) {
		if (a_requested) {
			screenOnRequested = true;
		} else if (powerManager.isScreenOn()) {
			screenOnRequested = false;
		}
		updateScreenState();
	}

	void setDpadOpen(final boolean a_isOpen) {
		dpadOpen = a_isOpen;
		updateScreenState();
	}

	boolean isScreenOff() {
		return !powerManager.isScreenOn();
	}

	private synchronized void applyScreenState(final boolean a_isKeyboardOpen,
											   final boolean a_uiActive,
											   final boolean a_isDpadOpen) {

		final int audioRoute = callList.getAudioRoute();

		// Speaker, Bluetooth and wired-headset routes all count here.
		final boolean bluetoothOrSpeaker =
			CallAudioState.ROUTE_SPEAKER == audioRoute
				|| CallAudioState.ROUTE_BLUETOOTH == audioRoute
				|| CallAudioState.ROUTE_WIRED_HEADSET == audioRoute;

		// Example: earpiece route, keyboard and D-pad closed, no screen-on request and landscape
		// gives true through the !a_uiActive clause, so the lock is released at once. The same
		// state in portrait gives false, and the lock is acquired if the call is off hook.
		final boolean screenOnImmediately =
			bluetoothOrSpeaker
				|| a_isKeyboardOpen
				|| (!a_uiActive && uiOrientation == Configuration.ORIENTATION_LANDSCAPE)
				|| (a_isDpadOpen && uiOrientation == Configuration.ORIENTATION_LANDSCAPE);

		String toLog = "screenonImmediately: " + screenOnImmediately;

		toLog = "keybrd: " + (a_isKeyboardOpen ? 1 : 0) +
			"dpad: " + (a_isDpadOpen ? 1 : 0) + "offhook: " + (offHook ? 1 : 0) +
			"hor" + ((uiOrientation == Configuration.ORIENTATION_LANDSCAPE) ? 1 : 0) +
			"ui" + (a_uiActive ? 1 : 0) +
			"aud" + CallAudioState.audioRouteToString(audioRoute);

		if (offHook && !screenOnImmediately) {
			acquireWakeLock();
		} else {
			releaseWakeLock(screenOnImmediately);
		}
	}
}
