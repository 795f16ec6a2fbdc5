/*
 * Ends the call whose id is stored as the clicked view's tag, through the CallController
 * singleton; a tag that is not a String makes the cast throw.
 */
package com.orange.incallui;

import android.view.View;

class EndCallClickListener implements View.OnClickListener {
  EndCallClickListener(CallButtonFragment fragment) {
  }
  
  @Override
  public void onClick(View view) {
    String callId = (String)view.getTag();
    final String tag = CallButtonFragment.TAG;
    StringBuilder message = new StringBuilder();
    message.append("endCallViewClicked() for call : ");
    message.append(callId);
    message.toString();
    CallController.getInstance().endCall(callId);
  }
}
