/*
 * Persists a found external profile by handing it first to BlockManager and then to the
 * database-level ExternalProfileStore; a null profile is ignored.
 */
package com.orange.phone.calllog2;

import android.content.Context;

import com.orange.phone.util.BlockManager;

public class ExternalProfileStore {

    public static void save(Context context, ExternalProfileInfo externalProfile) {

        if (externalProfile == null) return;

        BlockManager.getInstance(context).putProfileInfo(externalProfile);

        com.orange.phone.database.ExternalProfileStore.getInstance().saveProfile(context,externalProfile);
    }
}
