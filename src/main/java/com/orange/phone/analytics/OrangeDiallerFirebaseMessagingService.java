package com.orange.phone.analytics;

import com.norlenor.NorleNor;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.orange.phone.analytics.preference.FirebasePreference;
import com.orange.phone.analytics.pushCampaigns.PushNotification;
import com.orange.phone.analytics.pushCampaigns.PushNotificationsManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Service for FCM.
 */
public class OrangeDiallerFirebaseMessagingService extends FirebaseMessagingService {
	private final static String TAG = OrangeDiallerFirebaseMessagingService.class.getSimpleName();
	/**
	 * Key names of the NorleNor payload nesting: message → aps → other → FA, whose "c"
	 * array holds k/v pairs.
	 */
	private static final String APS = "aps";
	private static final String OTHER = "other";
	private static final String FA = "FA";
	private static final String MESS = "message";
	private static final String C = "c";
	private static final String K = "k";
	private static final String V = "v";
	private static final String DLU = "dlu";
	private static final String MESSAGE = "message";
	private static final String TITLE = "title";

	private static IFirebaseMessagingServiceListener sListener;

	/**
	 * Only the "title" and "message" keys of the "c" array are kept, and a later duplicate key
	 * overwrites an earlier one; a payload lacking either one fails isCorrect and is not stored.
	 */
	private void parseAndAddNorleNorNotification(JSONObject conf) {

		try {
			JSONArray values = conf.getJSONArray(C);
			PushNotification pushNotification = new PushNotification();
			if (conf.has(DLU)) {
				pushNotification.setLink(conf.getString(DLU));
			}
			for (int i = 0; i < values.length(); i++) {
				JSONObject value = values.getJSONObject(i);
				if (TITLE.equals(value.getString(K))) {
					pushNotification.setTitle(value.get(V).toString());
				} else if (MESSAGE.equals(value.getString(K))) {
					pushNotification.setMessage(value.get(V).toString());
				}
			}
			// Replaces any previously stored notification, since the manager keeps a single one.
			PushNotificationsManager.getInstance(getApplicationContext()).addPushNotification(getApplicationContext(), pushNotification);
		} catch (JSONException e) {
			// Malformed Follow Analytics payload: nothing is stored
		}
	}

	public static void setListener(IFirebaseMessagingServiceListener listener) {
		sListener = listener;
	}

	@Override
	public void onMessageReceived(RemoteMessage message) {
		super.onMessageReceived(message);

		// NorleNor sees every message, including those also handed to the listener below.
		NorleNor.processFirebaseMessage(this, message);

		// Any "message" entry is treated as a NorleNor campaign and is never forwarded to
		// the listener, even when it turns out not to hold an FA block.
		JSONObject msg = new JSONObject(message.getData());
		if (msg.has(MESS)) {
			try {
				String messS = msg.getString(MESS);
				JSONObject messJson = new JSONObject(messS);
				// A missing "aps" or "other" object throws JSONException, so the message is
				// silently dropped.
				if (messJson.getJSONObject(APS).getJSONObject(OTHER).has(FA)) {
					parseAndAddNorleNorNotification(messJson.getJSONObject(APS).getJSONObject(OTHER).getJSONObject(FA));
				}
			}
			catch(JSONException e) {
				// Unparsable message payload: ignored
			}
		}
		else {
            // Copied to a local so a concurrent setListener(null) cannot null it between the check
            // and the call.
            IFirebaseMessagingServiceListener listener = sListener;
            if(listener != null) {
                listener.onMessageReceived(this, message);
            }
		}

	}

	@Override
	public void onNewToken(String token) {
		super.onNewToken(token);
		FirebasePreference pref = FirebasePreference.getInstance(this);
		// The refresh time is only updated when the token actually changes, so a repeated token
		// keeps its original timestamp.
		if (!token.equals(pref.getFirebaseToken())) {
			pref.setFirebaseToken(token);
			pref.setLastTokenRefresh(System.currentTimeMillis());

		}

		NorleNor.setPushToken(token);

		IFirebaseMessagingServiceListener listener = sListener;
		if(listener != null) {
			listener.onNewToken(this, token);
		}
	}
}
