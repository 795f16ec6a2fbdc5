/*
 * Receives the Bluetooth headset profile proxy requested by BluetoothHeadsetManager and stores it
 * in the manager's headset field, clearing it on disconnect.
 */
package com.orange.phone.util;

import android.bluetooth.BluetoothProfile;

class HeadsetServiceListener implements android.bluetooth.BluetoothProfile.ServiceListener {

    final BluetoothHeadsetManager manager;

    HeadsetServiceListener(BluetoothHeadsetManager manager) {
        this.manager = manager;
    }

    @Override
    public void onServiceConnected(int profile, android.bluetooth.BluetoothProfile proxy) {
        if (profile == android.bluetooth.BluetoothProfile.HEADSET) {
            this.manager.headset = (android.bluetooth.BluetoothHeadset) proxy;
            if (this.manager.headset != null) {
                // With no device given, the state is taken from the A2DP flag rather than from the
                // proxy.
                this.manager.updateConnectionState(false, null);
            }
        }
    }

    @Override
    public void onServiceDisconnected(int profile) {
        if (profile == BluetoothProfile.HEADSET) this.manager.headset = null;
    }
}
