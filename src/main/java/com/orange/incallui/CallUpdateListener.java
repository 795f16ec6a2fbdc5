/*
 * Declares callbacks for changed telecom call details, a changed sphere, and a full call update
 * carrying name, account and address.
 */
package com.orange.incallui;

import android.telecom.Call;
import android.telecom.PhoneAccountHandle;

public interface CallUpdateListener {

    void onCallDetailsChanged(Call.Details details, String number);
    void onSphereChanged(String sphere);
    void onCallUpdated(Call.Details details, String displayName, String sphere, PhoneAccountHandle handle, String address, boolean clickToCall);

}
