/*
 * Turns wired headset, Bluetooth adapter and ACL broadcasts into updates of a
 * BluetoothHeadsetManager's connected and wiredConnected flags and into calls to its
 * AudioRouteListener. ACL events defer to the manager's updateConnectionState, which asks the
 * headset proxy for the device's state; the other actions read an int extra and set the flags
 * directly.
 */
package com.orange.phone.util;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;

@SuppressLint("WrongConstant")
class HeadsetUtil$HeadsetReceiver extends BroadcastReceiver {

    final BluetoothHeadsetManager headsetUtil;

    HeadsetUtil$HeadsetReceiver(BluetoothHeadsetManager headsetUtil) {
        this.headsetUtil = headsetUtil;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A null intent is ignored without any callback.
        if (intent == null) {
            return;
        }
        String action = intent.getAction();

        // Both ACL actions are handled alike: the reported state comes from
        // headset.getConnectionState for the device, not from which action arrived.
        if (action.equalsIgnoreCase(BluetoothDevice.ACTION_ACL_CONNECTED)
                || action.equalsIgnoreCase(BluetoothDevice.ACTION_ACL_DISCONNECTED)) {
            BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            if (device != null) {
                headsetUtil.updateConnectionState(true, device);
            }
        } else if (action.equals(BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED)) {
            // A missing extra yields Integer.MIN_VALUE, which matches no case and reaches
            // onUnknownBluetoothState.
            switch (intent.getIntExtra(BluetoothAdapter.EXTRA_CONNECTION_STATE, Integer.MIN_VALUE)) {
                case BluetoothAdapter.STATE_DISCONNECTED:
                    headsetUtil.listener.onBluetoothDisconnected();
                    break;
                case BluetoothAdapter.STATE_CONNECTING:
                    // Here only STATE_CONNECTED sets connected to true; connecting sets it false,
                    // and both disconnect states leave it as it was.
                    headsetUtil.connected = false;
                    headsetUtil.listener.onBluetoothConnecting();
                    break;
                case BluetoothAdapter.STATE_CONNECTED:
                    headsetUtil.connected = true;
                    headsetUtil.listener.onBluetoothConnected();
                    break;
                case BluetoothAdapter.STATE_DISCONNECTING:
                    headsetUtil.listener.onBluetoothDisconnecting();
                    break;
                default:
                    headsetUtil.listener.onUnknownBluetoothState();
                    break;
            }
        } else if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
            switch (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, Integer.MIN_VALUE)) {
                // Off and turning off clear connected; on and turning on leave it unchanged.
                case BluetoothAdapter.STATE_OFF:
                    headsetUtil.connected = false;
                    headsetUtil.listener.onBluetoothOff();
                    break;
                case BluetoothAdapter.STATE_TURNING_ON:
                    headsetUtil.listener.onBluetoothTurningOn();
                    break;
                case BluetoothAdapter.STATE_ON:
                    headsetUtil.listener.onBluetoothOn();
                    break;
                case BluetoothAdapter.STATE_TURNING_OFF:
                    headsetUtil.connected = false;
                    headsetUtil.listener.onBluetoothTurningOff();
                    break;
                default:
                    headsetUtil.listener.onUnknownBluetoothState();
                    break;
            }
        } else if (action.equalsIgnoreCase(AudioManager.ACTION_HEADSET_PLUG)) {
            // The headset plug broadcast reports 0 for unplugged and 1 for plugged; a missing
            // extra gives -1 and is reported as unknown.
            int state = intent.getIntExtra("state", -1);
            switch (state) {
                case 0:
                    headsetUtil.wiredConnected = false;
                    headsetUtil.listener.onHeadsetUnplugged();
                    break;
                case 1:
                    headsetUtil.wiredConnected = true;
                    headsetUtil.listener.onHeadsetPlugged();
                    break;
                default:
                    headsetUtil.listener.onUnknownHeadsetState();
                    break;
            }
        }

    }
}
