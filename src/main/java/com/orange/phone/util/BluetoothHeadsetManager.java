/*
 * Tracks whether a wired headset or a Bluetooth headset is connected and forwards those changes to
 * an AudioRouteListener. The constructor registers one HeadsetUtil$HeadsetReceiver for five
 * broadcast actions and, if Bluetooth is on, requests the headset profile proxy, which
 * HeadsetServiceListener stores into headset. Those two helpers write the package-private
 * connected, wiredConnected and headset fields directly and call updateConnectionState. release
 * undoes the registration, drops the listener and closes the proxy.
 */
package com.orange.phone.util;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.IntentFilter;
import android.media.AudioManager;

public class BluetoothHeadsetManager {

    @SuppressWarnings("unused")
    static final String TAG = "L";

    /**
     * True while a Bluetooth headset was last reported as connecting or connected, either by
     * updateConnectionState or by the receiver's adapter broadcasts.
     */
    boolean connected = false;

    /**
     * Set only by the receiver, from the wired headset plug broadcast.
     */
    boolean wiredConnected = false;
    // Receive Audio route changes
    private HeadsetUtil$HeadsetReceiver receiver;
    // The Bluetooth adapter
    private BluetoothAdapter bluetoothAdapter;
    // The service listener
    private BluetoothProfile.ServiceListener serviceListener =
            new HeadsetServiceListener(this);

    private static final IntentFilter headsetPlugFilter = new IntentFilter(
            AudioManager.ACTION_HEADSET_PLUG);

    private static final IntentFilter aclConnectedFilter = new IntentFilter(
            BluetoothDevice.ACTION_ACL_CONNECTED);

    private static final IntentFilter aclDisconnectedFilter = new IntentFilter(
            BluetoothDevice.ACTION_ACL_DISCONNECTED);

    private static final IntentFilter stateChangedFilter = new IntentFilter(
            BluetoothAdapter.ACTION_STATE_CHANGED);
    // Headset proxy
    BluetoothHeadset headset;
    /**
     * Read only to check A2DP when a state update does not come from a broadcast.
     */
    private AudioManager audioManager;
    private static final IntentFilter connectionStateFilter = new IntentFilter(
            BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED);
    // Listen audio route changes
    AudioRouteListener listener;

    public BluetoothHeadsetManager(Context context) {
        audioManager = (AudioManager) context
                .getSystemService(Context.AUDIO_SERVICE);
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        receiver = new HeadsetUtil$HeadsetReceiver(this);
        // The same receiver is registered once per filter; a single unregisterReceiver call
        // removes it for all of them.
        context.registerReceiver(receiver, headsetPlugFilter);
        context.registerReceiver(receiver, aclConnectedFilter);
        context.registerReceiver(receiver, aclDisconnectedFilter);
        context.registerReceiver(receiver, stateChangedFilter);
        context.registerReceiver(receiver, connectionStateFilter);
        // The proxy is only requested if Bluetooth is enabled at construction time.
        if (isBluetoothEnabled()) {
            requestHeadsetProxy(context);
        }
    }

    private boolean isBluetoothEnabled() {
        return bluetoothAdapter.isEnabled();
    }

    private void clearListener() {
        this.listener = null;
    }

    /**
     * Unregisters Bluetooth headset receiver, clears the listener and closes the headset proxy
     */
    private void unregisterReceiver(Context context) {
        // With a null context the unregister step is skipped, yet the listener is still cleared
        // and the proxy closed.
        if (context != null)
            try {
                context.unregisterReceiver(receiver);
            } catch (IllegalArgumentException e) {
                // Receiver was not registered
            }
        clearListener();
        bluetoothAdapter.closeProfileProxy(BluetoothProfile.HEADSET, headset);
    }

    public boolean isWiredConnected() {
        return wiredConnected;
    }

    private void requestHeadsetProxy(Context context) {
        bluetoothAdapter.getProfileProxy(context, serviceListener, BluetoothProfile.HEADSET);
    }

    public boolean isConnected() {
        return connected;
    }

    /**
     * Without a broadcast, the state comes from A2DP: on gives STATE_CONNECTING (connected true,
     * onBluetoothConnecting), off gives STATE_DISCONNECTED. From a broadcast it asks the proxy for
     * the device's state. With no proxy or no device the state stays -1 and reaches the default
     * branch, which leaves connected unchanged and reports an unknown state.
     */
    @SuppressLint("WrongConstant")
    final void updateConnectionState(boolean fromReceiver, BluetoothDevice device) {
        int state = -1;
        if (!fromReceiver) {
            state = (audioManager.isBluetoothA2dpOn() ? BluetoothHeadset.STATE_CONNECTING : BluetoothHeadset.STATE_DISCONNECTED);
        } else if (headset != null && device != null) {
            state = headset.getConnectionState(device);
        }
        switch (state) {
            case BluetoothHeadset.STATE_DISCONNECTED:
                connected = false;
                if (listener != null) listener.onBluetoothDisconnected();
                break;
            case BluetoothHeadset.STATE_CONNECTING:
                connected = true;
                if (listener != null) listener.onBluetoothConnecting();
                break;
            case BluetoothHeadset.STATE_CONNECTED:
                connected = true;
                if (listener != null) listener.onBluetoothConnected();
                break;
            case BluetoothHeadset.STATE_DISCONNECTING:
                connected = false;
                if (listener != null) listener.onBluetoothDisconnecting();
                break;
            default:
                if (listener != null) listener.onUnknownBluetoothState();
                break;
        }
    }

    /**
     * Sets a listener for updates.
     *
     * @param listener listener notified of audio route changes
     */
    public void setListener(AudioRouteListener listener) {
        // Replaces any earlier listener; this class's own callbacks in updateConnectionState skip
        // a null listener.
        this.listener = listener;
    }

    /**
     * Unregisters the receiver and clears the listener.
     *
     * @param context context the receiver was registered with
     */
    public void release(Context context) {
        unregisterReceiver(context);
    }
}
