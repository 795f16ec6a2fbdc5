/*
 * Keeps at most one pending push notification, both in memory and in the private "NOTIFICATION"
 * preferences file, so it outlives the process. The singleton reloads it once, at construction.
 * addPushNotification replaces it, removePushNotification clears both copies, and
 * getPushNotification returns null when none is pending.
 */
package com.orange.phone.analytics.pushCampaigns;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

/**
 * To manage push notifications with their stored using shared preferences.
 */
public class PushNotificationsManager {
	private static final String PREFERENCE_FILE_NOTIFICATION = "NOTIFICATION";
	private static final String PREFERENCE_TITLE = "TITLE";
	private static final String PREFERENCE_LINK = "LINK";
	private static final String PREFERENCE_TEXT = "TEXT";

	private PushNotification mPushNotification;

	private static PushNotificationsManager sInstance = null;

	private PushNotificationsManager(Context context) {
		SharedPreferences preference = context.getSharedPreferences(PREFERENCE_FILE_NOTIFICATION, Context.MODE_PRIVATE);
		String title = preference.getString(PREFERENCE_TITLE, "");
		String text = preference.getString(PREFERENCE_TEXT, "");
		String link = preference.getString(PREFERENCE_LINK, "");
		// Empty-string defaults stand for absent keys, so a stored entry lacking a title or text
		// is not restored, matching isCorrect. A null link is saved as an absent key and comes
		// back as "".
		if (!TextUtils.isEmpty(title) && !TextUtils.isEmpty(text)) {
			mPushNotification = new PushNotification(title, text, link);
		}
	}

	public static PushNotificationsManager getInstance(Context context) {
		if (sInstance == null) {
			// Only the first call's context is used to read storage; later calls ignore their
			// argument.
			sInstance = new PushNotificationsManager(context);
		}
		return sInstance;
	}

	public void addPushNotification(Context context, PushNotification notification) {
		// An incomplete notification is dropped silently, leaving any earlier one in place.
		if (notification.isCorrect()) {
			SharedPreferences.Editor editor = context.getSharedPreferences(PREFERENCE_FILE_NOTIFICATION, Context.MODE_PRIVATE).edit();
			editor.putString(PREFERENCE_TITLE, notification.getTitle());
			editor.putString(PREFERENCE_TEXT, notification.getText());
			editor.putString(PREFERENCE_LINK, notification.getLink());
			// commit writes synchronously before the in-memory copy is replaced.
			editor.commit();

			mPushNotification = notification;
		}
	}

	public PushNotification getPushNotification(Context context) {
		return mPushNotification;
	}

	public boolean hasNewPushNotification(Context context) {
		return mPushNotification != null;
	}

	public void removePushNotification(Context context) {
		mPushNotification = null;
		context.getSharedPreferences(PREFERENCE_FILE_NOTIFICATION, Context.MODE_PRIVATE).edit().clear().commit();
	}

}
