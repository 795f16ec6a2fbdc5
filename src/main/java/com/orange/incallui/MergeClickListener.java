/*
 * Merges the call whose id is the clicked view's tag into a conference through CallController; a
 * tag that is not a String makes the cast throw.
 */
package com.orange.incallui;

import android.view.View;

class MergeClickListener implements View.OnClickListener {
  MergeClickListener(CallButtonFragment fragment) {
  }
  
  @Override
  public void onClick(View view) {
    String callId = (String)view.getTag();
    final String tag = CallButtonFragment.TAG;
    StringBuilder message = new StringBuilder();
    message.append("mergeToConferenceClicked() for call : ");
    message.append(callId);
    message.toString();
    CallController.getInstance().mergeToConference(callId);
  }
}
