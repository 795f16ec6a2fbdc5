/*
 * Forwards any click on the attached view to the CallController singleton's call-button handler,
 * whichever view was clicked.
 */
package com.orange.incallui;

import android.view.View;

class CallClickListener implements View.OnClickListener {
  CallClickListener(CallButtonFragment fragment) {
  }
  
  @Override
  public void onClick(View view) {
      String tag = CallButtonFragment.TAG;
      CallController.getInstance().onCallButtonClicked();
  }
}
