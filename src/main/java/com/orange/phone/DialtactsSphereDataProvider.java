package com.orange.phone;

import android.content.Context;

import com.orange.phone.actionbar.SphereDataProvider;
import com.orange.phone.database.SuggestedCallsDbHelper;
import com.orange.phone.list.ListsFragment;

import java.util.Map;

/**
 * Supplies call counts for a sphere action bar. The unread count is SuggestedCallsDbHelper's
 * other-account call count, and the per-account items merge the database counts with
 * ListsFragment.badgeCounts.
 */
class DialtactsSphereDataProvider implements SphereDataProvider {
    DialtactsSphereDataProvider(DialtactsActivity activity) {
    }

    @Override
    public int getUnreadCount(Context context) {
        return SuggestedCallsDbHelper.getOtherAccountCallCount(context);
    }

    @Override
    public Map getSphereItems(Context context) {
        Map<String, Integer> countsByAccount = SuggestedCallsDbHelper.getCallCountsByAccount(context);
        Map<String, Integer> sfrCountByAccount = ListsFragment.badgeCounts;
        // badgeCounts is a static shared map that may be null, in which case the database counts
        // are returned as they are.
        if (sfrCountByAccount != null)
            for (String str : sfrCountByAccount.keySet()) {
                int val = sfrCountByAccount.get(str);
                // Counts for the same account are summed, so 3 from the database plus 2 from
                // badges gives 5, and accounts found only in badgeCounts are inserted with their
                // badge value.
                if (countsByAccount.containsKey(str))
                    countsByAccount.put(str, countsByAccount.get(str) + val);
                else
                    countsByAccount.put(str, val);
            }
        return countsByAccount;
    }
}
