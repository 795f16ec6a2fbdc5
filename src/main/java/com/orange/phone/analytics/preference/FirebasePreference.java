/*
 * Caches the FCM token and the time of its last refresh in memory, backed by the "AliasFirebase"
 * preference file through PreferenceStore's read and write helpers. Getters load lazily on first
 * use, and setters update both the cache and storage.
 */
package com.orange.phone.analytics.preference;

import android.content.Context;

import com.orange.phone.settings.PreferenceStore;

/**
 * Preference store for fcm parameters.
 */
public class FirebasePreference extends PreferenceStore {
	private static final String PREFS_NAME = "AliasFirebase";

	private static final String PARAM_FIREBASE_TOKEN = "firebaseToken";
	private static final String PARAM_FIREBASE_LAST_REFRESH = "lastRefresh";

	private static FirebasePreference sInstance = null;

	private String mFirebaseToken;
	private long mLastTokenRefresh;

	private FirebasePreference(Context context) {
		super(context);
	}

	public static FirebasePreference getInstance(Context context) {
		if (sInstance == null) {
			// Keeps only the application context, since the static instance lives as long as the
			// process.
			sInstance = new FirebasePreference(context.getApplicationContext());
		}
		return sInstance;
	}

	@Override
	protected String getPrefsName() {
		return PREFS_NAME;
	}

	public String getFirebaseToken() {
		// Null means not yet loaded, so while nothing is stored every call reads storage again.
		if(mFirebaseToken == null) {
			mFirebaseToken = readString(PARAM_FIREBASE_TOKEN, null);
		}
		return mFirebaseToken;
	}

	public long getLastTokenRefresh() {
		// Zero doubles as the not-loaded marker, so a stored or absent value of 0 makes each call
		// read storage again.
		if(mLastTokenRefresh == 0) {
			mLastTokenRefresh = readLong(PARAM_FIREBASE_LAST_REFRESH, 0);
		}
		return mLastTokenRefresh;
	}

	public void setFirebaseToken(String token) {
		mFirebaseToken = token;
		writeString(PARAM_FIREBASE_TOKEN, token);
	}

	public void setLastTokenRefresh(long timeMillis) {
		mLastTokenRefresh = timeMillis;
		writeLong(PARAM_FIREBASE_LAST_REFRESH, timeMillis);
	}
}
