/*
 * Single-method callback that BubblePopup installs on its bubble view as the close listener.
 */
package com.orange.phone.widget;

import android.view.View;

public interface BubbleClickListener {

    void onClick(View view);

}
