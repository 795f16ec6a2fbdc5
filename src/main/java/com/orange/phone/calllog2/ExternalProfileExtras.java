package com.orange.phone.calllog2;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import com.orange.phone.util.AppHelper;

public class ExternalProfileExtras {

    /**
     * Adds the Exchange extra if the contact URI belongs to an enabled directory.
     */
    public static void addExchangeExtras(Context context, Uri contactUri, Bundle extras) {
        // A null URI adds nothing, leaving the bundle unchanged.
        if (contactUri != null && AppHelper.isEnabledDirectoryUri(context, contactUri)) {
            extras.putBoolean("external_profile_orange_exchange", true);
        }
    }

}
