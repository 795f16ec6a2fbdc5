/*
 * Process-wide factory whose country comes first from the alias provider's MCC, then from the
 * device configuration's MCC, and is 208 when that is 0.
 */
package com.orange.phone.contact;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;

import com.orange.phone.business.alias.provider.AliasProvider;

public class MccContactIdFactory extends AbstractContactIdFactory {

    @SuppressLint("StaticFieldLeak")
    private static volatile MccContactIdFactory instance;

    private MccContactIdFactory(Context context) {
        super(context);
    }

    /**
     * Uses double-checked locking: the volatile field makes the new instance visible to other
     * threads. Only the application context is kept, so no activity is held by the static field.
     */
    public static MccContactIdFactory getInstance(Context context) {
        if (instance != null) {
            return instance;
        }

        synchronized (MccContactIdFactory.class) {
            if (instance == null) {
                instance = new MccContactIdFactory(context.getApplicationContext());
            }
        }
        return instance;
    }

    @Override
    protected int resolveCountryCode(Context context) {
        int aliasMcc = AliasProvider.getInstance(context).getMcc();
        // -1 means the alias provider has no MCC to offer.
        if (aliasMcc != -1) {
            return aliasMcc;
        }

        Configuration configuration = context.getResources().getConfiguration();
        int mcc = configuration.mcc;

        if (mcc == 0) {
            // 0 = indeterminate, default to France
            return 208;
        }

        return mcc;
    }

}
