/*
 * Delivers finished image-loader requests to their listeners on the handler's thread. arg1 1
 * reports a photo with msg.what, drawable, bitmap and token, and arg1 2 reports a loaded contact
 * with its token. Other arg1 values, and requests without a callback, are ignored.
 */
package com.orange.phone.contact;

import android.os.Handler;
import android.os.Message;

class ContactMessageHandler extends Handler {

  ContactMessageHandler(ContactImageLoader loader) {
  }

  @Override
  public void handleMessage(Message msg) {
    LoadRequest request = (LoadRequest) msg.obj;

    switch (msg.arg1) {
      case 1: {
        ImageLoadListener listener = request.callback;
        if (listener != null) {
          listener.onPhotoLoaded(msg.what, request.drawable, request.bitmap, request.token);
        }
        break;
      }
      case 2: {
        ImageLoadListener listener = request.callback;
        if (listener != null) {
          listener.onContactLoaded(request.contact, request.token);
        }
        break;
      }
    }
  }
}
