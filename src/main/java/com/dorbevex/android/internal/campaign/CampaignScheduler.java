/*
 * Runs delayed tasks on the main thread and keeps each one under a string tag so it can be
 * unposted later. Scheduling under a tag already in use replaces the stored runnable but leaves
 * the earlier one posted.
 */
package com.dorbevex.android.internal.campaign;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

/**
 * Deferred Engine task scheduler
 */
public class CampaignScheduler extends Handler {

	private final Map pendingTasks = new HashMap<String, Runnable>();

	public CampaignScheduler() {
		super(Looper.getMainLooper());
	}

	public void scheduleTask(Runnable task, long delay, String tag) {
		pendingTasks.put(tag, task);
		postDelayed(task, delay);
	}

	public void forgetTask(String tag) {
		pendingTasks.remove(tag);
	}

	public void cancelTask(String tag) {

		Runnable task = (Runnable) pendingTasks.get(tag);

		if (task == null)
			return;

		removeCallbacks(task);
		pendingTasks.remove(tag);
	}
}
