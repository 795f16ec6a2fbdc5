package com.orange.phone.list.search;

import android.content.Context;
import android.os.AsyncTask;

import com.orange.phone.calllog2.ExternalProfileInfo;
import com.orange.phone.calllog2.ExternalProfileLookup;
import com.orange.phone.calllog2.ExternalProfileStore;
import com.orange.phone.contact.ContactId;
import com.orange.phone.multiservice.MultiServiceAccount;

/**
 * Fetches an ExternalProfileInfo off the UI thread and stores it when one is found; the listener is
 * always called on the UI thread, even with null.
 */
public class ContactInfoTask extends AsyncTask<Context, Void, ExternalProfileInfo> {

  private final MultiServiceAccount request;

  private final ContactId contactId;

  private final SearchResultListener resultListener;

  private static String TAG =
      ContactInfoTask.class.getSimpleName();

  /**
   * Creates a task in charge of fetching the ExternalProfileInfo for the given number, with a provided profile event listener
   *
   * @param avatarCallback listener to be notified when processing is done
   */
  ContactInfoTask(MultiServiceAccount request, ContactId contactId,
      SearchResultListener avatarCallback) {
    this.request = request;
    this.contactId = contactId;
    this.resultListener = avatarCallback;
  }

  @Override
  protected ExternalProfileInfo doInBackground(Context... contexts) {
    return lookupInBackground(contexts);
  }

  /**
   * Uses only the first context passed to execute; it must be non-null. A null profile is returned
   * without being saved.
   */
  protected ExternalProfileInfo lookupInBackground(
      Context... contexts) {
    final String msg = "doInBackground for " + request;
    Context context = contexts[0];
    ExternalProfileInfo profile = ExternalProfileLookup.findExternalProfile(context,
        request, contactId);
    if (profile != null) {
      ExternalProfileStore.save(context, profile);
    }
    return profile;
  }

  @Override
  protected void onPostExecute(ExternalProfileInfo profile) {
    deliverResult(profile);
  }

  /**
   * Executed on UI thread to deliver the result (profile) to the resultListener.
   *
   * @param profile profile resulting from fetching/updating
   */
  protected void deliverResult(ExternalProfileInfo profile) {
    final String msg = "onPostExecute for " + request + " result=" + profile;

    // Called even when the fetch failed, so a callback that counts completions still advances.
    resultListener.onResult(profile);
  }
}
