/*
 * Callback interface through which a chosen phone account handle is delivered.
 */
package com.orange.phone.util;

import android.telecom.PhoneAccountHandle;

public interface AccountSelectListener {
    void onAccountSelected(PhoneAccountHandle selectedAccountHandle);
}
