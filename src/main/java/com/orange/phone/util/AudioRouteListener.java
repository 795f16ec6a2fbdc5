/*
 * Callbacks for each Bluetooth adapter, Bluetooth connection and wired headset state, unknown
 * states included, so an implementer has to handle every transition, not just connect and
 * disconnect.
 */
package com.orange.phone.util;

/**
 * Told by {@link BluetoothHeadsetManager} when a Bluetooth or wired headset comes or goes, so
 * that the audio route (speaker, earpiece, headset) can follow.
 */
public interface AudioRouteListener {
    void onBluetoothDisconnected();
    void onBluetoothConnecting();
    void onBluetoothConnected();
    void onBluetoothDisconnecting();
    void onUnknownBluetoothState();
    void onBluetoothOff();
    void onBluetoothTurningOn();
    void onBluetoothOn();
    void onBluetoothTurningOff();
    void onHeadsetUnplugged();
    void onHeadsetPlugged();
    void onUnknownHeadsetState();
}
