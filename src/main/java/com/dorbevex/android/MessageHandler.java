/*
 * Declares the callbacks the SDK calls on the app's handler. One lets the app change a push
 * notification's builder before the notification goes out. The others report clicks with the
 * campaign's parameter map, and they differ by which of layout, URL, scheme and campaign id they
 * also carry.
 */
package com.dorbevex.android;

import android.content.Context;

import com.norlenor.NorleNor;

import java.util.Map;

/**
 * Receives the clicks on the SDK's push and in-app messages, and each push notification before it
 * is shown. The app names its own implementation in the manifest; MessageClickHandler is the
 * default one.
 */
public interface MessageHandler {

    void onPushMessageNotificationBuilding(Context context, NorleNor.NotificationBuilder builder, NorleNor.Message message);

    void onInAppMessageClicked(Context context, String layout, Map params);

    void onPushMessageClicked(Context context, String urlScheme, Map params);

    void onPushMessageClicked(Context context, Map params, String campaignId);

    void onPushMessageClicked(Context context, String url, Map params, String campaignId);

    void onPushMessageClicked(Context context, Map params);
}
