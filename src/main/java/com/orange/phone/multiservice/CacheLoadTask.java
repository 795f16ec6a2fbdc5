/*
 * Refills NumberInfoManager's spam, reverse-directory and premium maps from the database off the
 * main thread. Each map is cleared, then loaded with the rows inside the matching DialerTimers
 * relevant-time window, so entries outside that window are dropped from memory.
 */
package com.orange.phone.multiservice;

import android.content.Context;
import android.os.AsyncTask;

import com.orange.phone.database.ReverseDirectoryDao;
import com.orange.phone.database.PremiumNumberDao;
import com.orange.phone.database.SpamDao;
import com.orange.phone.settings.DialerTimers;

final class CacheLoadTask extends AsyncTask<Void, Void, Void> {
    /**
     * Package-visible; the task writes straight into this manager's map fields.
     */
    final NumberInfoManager manager;
    private final Context context;

    CacheLoadTask(NumberInfoManager manager, Context context) {
        this.manager = manager;
        this.context = context;
    }

    protected Void doInBackground(Void... arg0) {
        String str = NumberInfoManager.TAG;
        this.manager.spamCache.clear();
        DialerTimers timers = DialerTimers.getInstance();
        SpamDao dao = SpamDao.getInstance();
        this.manager.spamCache.putAll(dao.loadAutomaticStatuses(this.context, timers.getSpamRelevantTime()));
        // Loaded after the automatic statuses, so for a number that has both, putAll replaces the
        // automatic status with the user's choice.
        this.manager.spamCache.putAll(dao.loadUserChoiceStatuses(this.context, timers.getSpamDoneByUserRelevantTime()));
        this.manager.reverseCache.clear();
        this.manager.reverseCache.putAll(
                ReverseDirectoryDao.getInstance().getReverseDirectoryInfosUpdatedSince(this.context, timers.getReverseDirectoryRelevantTime()));
        this.manager.premiumCache.clear();
        this.manager.premiumCache.putAll(
                PremiumNumberDao.getInstance().getPremiumNumbersUpdatedSince(this.context, timers.getPremiumRelevantTime()));
        return null;
    }
}
