/*
 * A single shared listener that hands every window insets pass to
 * GlobalSearchFragment.applyBottomInset, which pads the view's bottom by the system inset.
 */
package com.orange.phone.list.search;

import android.view.View;
import android.view.WindowInsets;

public final class InsetsListener implements View.OnApplyWindowInsetsListener {

  public static final InsetsListener INSTANCE = new InsetsListener();

  private InsetsListener() {
  }

  @Override
  public final WindowInsets onApplyWindowInsets(View view, WindowInsets insets) {
    return GlobalSearchFragment.applyBottomInset(view, insets);
  }
}
