package com.orange.phone.business.alias.activity.task;

import android.content.Intent;

import com.orange.phone.contact.ContactId;

/**
 * Listener to get notified of {@link PlaceCallTask} asynchronous results.
 */
public interface CallPlacementListener
{

	/**
	 * Called on the main thread with the launching intent and the technical number the server
	 * returned; that number is never equal to the user's own number.
	 */
	void onPlaceCallSucceeded(Intent intent, ContactId technicalNumber);

	/**
	 * Receives either the HTTP status, 804 when the request threw, or 801/808 set by the task.
	 */
	void onPlaceCallFailed(int errorCode);
}
