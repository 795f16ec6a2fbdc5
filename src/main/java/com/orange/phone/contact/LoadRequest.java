package com.orange.phone.contact;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.orange.incallui.Call2;

/**
 * Placeholder for a loading request. Used to pass through messages
 */

class LoadRequest {
  /**
   * drawable and bitmap are filled in by the worker; the other fields are set by the caller before
   * the request is queued.
   */
  public Drawable drawable;
  public Object token;
  public Context context;
  public Bitmap bitmap;
  public Uri photoUri;
  public ContactDisplayData contact;
  public Uri lookupUri;

  public ImageLoadListener callback;
  public Call2 callInfo;
}
