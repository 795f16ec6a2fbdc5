/*
 * Forwards every call update to the owning handler's cache, casting the event object to Call2 and
 * passing true; the event code is ignored.
 */
package com.orange.phone.contact;

import com.orange.incallui.Call2;
import com.orange.incallui.ResultData;
import com.orange.incallui.CallUpdateCallback;

class CallUpdateListener implements CallUpdateCallback {
  final ContactCallHandler owner;
  /**
   * Constructor.
   */
  CallUpdateListener(ContactCallHandler contactCallHandler) {
    owner = contactCallHandler;
  }

  @Override
  public void onCallUpdate(int event, Object object, ResultData update) {
    owner.updateCache((Call2) object, update, true);
  }
}
