/*
 * Holds the title, message text and optional link of one push notification. It is filled either
 * through the package-private constructor from stored values or through the setters while a
 * payload is parsed.
 */
package com.orange.phone.analytics.pushCampaigns;

/**
 * Container for push notification data used to display them.
 */
public class PushNotification {

	private String mTitle;
	private String mMessage;
	private String mLink;

	PushNotification(String title, String text, String link) {
		mTitle = title;
		mMessage = text;
		mLink = link;
	}

	public PushNotification() {
	}

	public String getLink() {
		return mLink;
	}

	public String getText() {
		return mMessage;
	}

	public String getTitle() {
		return mTitle;
	}

	/**
	 * The link is not checked; a notification without a title or message is dropped by
	 * PushNotificationsManager.addPushNotification.
	 */
	public boolean isCorrect() {
		return mTitle != null && mMessage != null;
	}

	public void setLink(String link) {
		mLink = link;
	}

	public void setMessage(String message) {
		this.mMessage = message;
	}

	public void setTitle(String title) {
		this.mTitle = title;
	}

	@Override
	public String toString() {
		return "Notification : "
				+ "\ntitle : " + mTitle
				+ "\nmessage : " + mMessage
				+ "\nlink : " + mLink;
	}
}
