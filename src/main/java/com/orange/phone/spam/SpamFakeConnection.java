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
    public String getAddress() {
        return "0700000000";
    }

    @Override
    public int getState() {
        return 1;
    }

    @Override
    public String getAccountName() {
        return "default";
    }

    @Override
    public int getCapabilities() {
        return 0;
    }

    @Override
    public boolean hasProperty(int propertyFlag) {
        return false;
    }

    @Override
    public boolean hasCapability(int capabilityFlag) {
        return false;
    }

    @Override
    public PhoneAccountHandle getPhoneAccountHandle() {
        // The account comes from the activity through the manager, so the activity must set it
        // before this is read.
        return manager.activity.fakePhoneAccount;
    }
}
