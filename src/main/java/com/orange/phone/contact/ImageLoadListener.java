package com.orange.phone.contact;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

/**
 * Class used to notify completion of an asynchronous image load
 */

public interface ImageLoadListener {
  /**
   * This event is sent by the Contact image async load process when the image has been loaded.
   * @param token the token of the load request
   * @param photo drawable that was loaded
   * @param photoIcon bitmap that was loaded, scaled to the notification icon size
   * @param cookie object given with the load request
   */
  public void onPhotoLoaded(int token, Drawable photo, Bitmap photoIcon, Object cookie);

  /**
   * Sent on the UI thread after a contact-info request finishes; the data object is the request's
   * own, now filled in on the worker thread.
   */
  void onContactLoaded(final ContactDisplayData contactDisplayData, Object cookie);
}
