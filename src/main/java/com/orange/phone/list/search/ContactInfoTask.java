package com.orange.phone.list.search;

import android.content.Context;
import android.os.AsyncTask;

import com.orange.phone.contact.ContactId;
import com.orange.phone.multiservice.NormalizedNumber;
import com.orange.phone.profile.CustomerProfile;
import com.orange.phone.profile.ProfileFetcher;
import com.orange.phone.profile.ProfileStore;

/**
 * Fetches a CustomerProfile off the UI thread and stores it when one is found; the listener is
 * always called on the UI thread, even with null.
 */
public class ContactInfoTask extends AsyncTask<Context, Void, CustomerProfile> {

  private final NormalizedNumber request;

  private final ContactId contactId;

  private final SearchResultListener resultListener;

  private static String TAG =
      ContactInfoTask.class.getSimpleName();

  /**
   * Creates a task in charge of fetching the CustomerProfile for the given number, with a provided profile event listener
   *
   * @param avatarCallback listener to be notified when processing is done
   */
  ContactInfoTask(NormalizedNumber request, ContactId contactId,
      SearchResultListener avatarCallback) {
    this.request = request;
    this.contactId = contactId;
    this.resultListener = avatarCallback;
  }

  @Override
  protected CustomerProfile doInBackground(Context... contexts) {
    return lookupInBackground(contexts);
  }

  /**
   * Uses only the first context passed to execute; it must be non-null. A null profile is returned
   * without being saved.
   */
  protected CustomerProfile lookupInBackground(
      Context... contexts) {
    final String msg = "doInBackground for " + request;
    Context context = contexts[0];
    CustomerProfile profile = ProfileFetcher.fetch(context,
        request, contactId);
    if (profile != null) {
      ProfileStore.save(context, profile);
    }
    return profile;
  }

  @Override
  protected void onPostExecute(CustomerProfile profile) {
    deliverResult(profile);
  }

  /**
   * Executed on UI thread to deliver the result (profile) to the resultListener.
   *
   * @param profile profile resulting from fetching/updating
   */
  protected void deliverResult(CustomerProfile profile) {
    final String msg = "onPostExecute for " + request + " result=" + profile;

    // Called even when the fetch failed, so a callback that counts completions still advances.
    resultListener.onResult(profile);
  }
}
