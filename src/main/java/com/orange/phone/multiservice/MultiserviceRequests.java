/*
 * Starts spam, premium-number and reverse-directory lookups as background tasks whose results come
 * back through the given listener. Each request first needs READ_PHONE_STATE; without it nothing
 * is queued and the listener is never called. The thread-pool executor is fetched on the first
 * request and kept in a static field for all later ones.
 */
package com.orange.phone.multiservice;

import android.content.Context;

import com.orange.phone.util.PermissionUtils;
import com.orange.phone.util.SimInfo;
import com.orange.phone.util.TaskExecutor;
import com.orange.phone.util.TaskExecutors;

import java.util.ArrayList;
import java.util.List;

public class MultiserviceRequests {
    static String TAG = "j";
    private static TaskExecutor manager;

    private static void initManager() {
        manager = TaskExecutors.getThreadPoolExecutor();
    }

    /**
     * All numbers in the list go into one SpamStatusTask, so a batch makes a single queued task
     * rather than one per number.
     */
    public static void getSpamStatuses(Context context, List list, SpamStatusListener listener, SimInfo spamInfo, boolean useLocalMap, boolean justSubScribedToMine) {
        if (PermissionUtils.hasPermission(context, "android.permission.READ_PHONE_STATE")) {
            if (manager == null) {
                initManager();
            }
            manager.execute(MultiserviceAsyncTaskUtil.Tasks.GET_SPAM_STATUS, new SpamStatusTask(context, list, spamInfo, useLocalMap, justSubScribedToMine, listener), new Void[0]);
        }
    }

    /**
     * Single-number form: wraps the account in a one-element list and takes the batch path, with
     * the same permission check.
     */
    public static void getSpamStatus(Context context, MultiServiceAccount normalizedNumber, SpamStatusListener listener, SimInfo spamInfo, boolean useLocalMap, boolean justSubScribedToMine) {
        List numbers = new ArrayList();
        numbers.add(normalizedNumber);
        getSpamStatuses(context, numbers, listener, spamInfo, useLocalMap, justSubScribedToMine);
    }

    /**
     * The last two flags go to PremiumNumberTask as given; this method itself does not read any
     * cache.
     */
    public static void getPremiumNumberInfo(Context context, MultiServiceAccount normalizedNumber, PremiumNumberListener listener, SimInfo options, boolean useCache, boolean allowServer) {
        if (PermissionUtils.hasPermission(context, "android.permission.READ_PHONE_STATE")) {
            if (manager == null) {
                initManager();
            }
            manager.execute(MultiserviceAsyncTaskUtil.Tasks.GET_PREMIUM, new PremiumNumberTask(context, normalizedNumber, options, useCache, allowServer, listener), new Void[0]);
        }
    }

    public static void getReverseDirectoryInfo(Context context, MultiServiceAccount number, SimInfo options, ReverseDirectoryListener listener, boolean useCache, boolean allowServer) {
        if (PermissionUtils.hasPermission(context, "android.permission.READ_PHONE_STATE")) {
            if (manager == null) {
                initManager();
            }
            manager.execute(MultiserviceAsyncTaskUtil.Tasks.GET_REVERSE, new ReverseDirectoryTask(context, number, options, useCache, allowServer, listener), new Void[0]);
        }
    }
}
