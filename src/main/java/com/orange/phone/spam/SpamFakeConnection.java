/*
 * A Call2 whose values are all fixed: a constant number, state 1, label "default", and no
 * capabilities or properties. Only its phone account comes from elsewhere, read from the activity
 * through the owning manager.
 */
package com.orange.phone.spam;

import android.telecom.PhoneAccountHandle;

import com.orange.incallui.Call2;

class SpamFakeConnection extends Call2 {
    final SpamFakeCallManager manager;

    SpamFakeConnection(SpamFakeCallManager manager, int callId, SpamFakeCallActivity activity) {
        super(callId);
        this.manager = manager;
    }

    @Override
    public String getNumber() {
        return "0700000000";
    }

    @Override
    public int getState() {
        return 1;
    }

    @Override
    public String getLabel() {
        return "default";
    }

    @Override
    public int getCallCapabilities2() {
        return 0;
    }

    @Override
    public boolean hasProperty2(int propertyFlag) {
        return false;
    }

    @Override
    public boolean hasCapability(int capabilityFlag) {
        return false;
    }

    @Override
    public PhoneAccountHandle getAccountHandle2() {
        // Reads the activity's fakePhoneAccount on each call, so it reflects that field's current
        // value.
        return manager.activity.fakePhoneAccount;
    }
}
