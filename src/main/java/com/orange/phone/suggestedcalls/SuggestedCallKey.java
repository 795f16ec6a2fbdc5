/*
 * Key that groups call-log entries by number and by the sphere name resolved from the phone
 * account handle, not by the raw handle fields. Two keys with different handles that resolve to
 * the same sphere are therefore equal. hashCode adds the number and sphere-name hashes to stay
 * consistent with that.
 */
package com.orange.phone.suggestedcalls;

import android.text.TextUtils;

import com.orange.phone.calllog.CallLogUtils;
import com.orange.phone.sphere.SphereManager;

public class SuggestedCallKey {
    String number;
    String phoneAccountHandleName;
    String phoneAccountHandleId;
    String handleKey;

    public SuggestedCallKey(String number, String phoneAccountHandleName, String phoneAccountHandleId) {
        this.number = number;
        this.phoneAccountHandleName = phoneAccountHandleName;
        this.phoneAccountHandleId = phoneAccountHandleId;
        this.handleKey = SphereManager.getInstance().getSphereNameForHandle(CallLogUtils.buildPhoneAccountHandle(phoneAccountHandleName, phoneAccountHandleId));
    }

    public boolean equals(Object obj) {
        if (!(obj instanceof SuggestedCallKey)) {
            return false;
        }
        SuggestedCallKey other = (SuggestedCallKey) obj;
        return handleKey.equals(other.handleKey) && TextUtils.equals(number, other.number);
    }

    public int hashCode() {
        return number.hashCode() + handleKey.hashCode();
    }
}
