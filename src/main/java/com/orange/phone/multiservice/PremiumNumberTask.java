/*
 * Looks up premium-number information for one account on a background thread and reports it to an
 * optional listener. doInBackground asks NumberInfoManager to resolve the info, honouring the
 * refresh and cache flags, and wraps it in a cache keyed by the number. Back on the main thread,
 * the listener receives the info only when it marks a premium number that is not spam; otherwise
 * it receives null.
 */
package com.orange.phone.multiservice;

import android.content.Context;
import android.os.AsyncTask;

import com.orange.phone.premiumnumber.PremiumNumberCache;
import com.orange.phone.premiumnumber.PremiumNumberInfo;
import com.orange.phone.util.SimInfo;

final class PremiumNumberTask extends AsyncTask<Void, Void, PremiumNumberCache> {
    final Context context;
    final MultiServiceAccount number;
    final SimInfo simInfo;
    final boolean forceRefresh;
    final boolean useCache;
    final PremiumNumberListener listener;

    PremiumNumberTask(Context context,
                      MultiServiceAccount number,
                      SimInfo simInfo,
                      final boolean forceRefresh,
                      boolean useCache,
                      PremiumNumberListener listener) {
        this.context = context;
        this.number = number;
        this.simInfo = simInfo;
        this.forceRefresh = forceRefresh;
        this.useCache = useCache;
        this.listener = listener;
    }

    @Override
    protected PremiumNumberCache doInBackground(Void... params) {
        PremiumNumberCache cache = new PremiumNumberCache();
        NumberInfoManager nl = NumberInfoManager.getInstance(context);
        PremiumNumberInfo info = nl.resolvePremiumNumberInfo(true, number, simInfo, forceRefresh, useCache);
        // The entry may be null; delivery treats that as no premium info.
        cache.entries.put(number.getNumber(), info);
        return cache;
    }

    @Override
    protected void onPostExecute(PremiumNumberCache premiumNumberCache) {
        deliverPremiumNumber(premiumNumberCache);
    }

    protected void deliverPremiumNumber(PremiumNumberCache premiumNumberCache) {
        String msg = "we downloaded a premium number for " + number.getNumber();
        if (listener != null) {
            PremiumNumberInfo info = (PremiumNumberInfo) premiumNumberCache.entries.get(number.getNumber());
            // A number flagged as spam is never reported as premium, even if it is also marked
            // premium.
            if ((info == null) || info.isSpam || !info.isPremium) {
                listener.onPremiumNumberInfo(null);
            } else {
                msg = "downloaded " + info;
                listener.onPremiumNumberInfo(info);
            }
        }
    }
}
