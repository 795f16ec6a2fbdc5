/*
 * Shared stateless listener that passes window insets to
 * LaunchIconTutorialActivity.applyBottomInset, so the view's bottom padding follows the bottom
 * system inset.
 */
package com.orange.phone.firstuse;

import android.view.View;
import android.view.WindowInsets;

public final class BottomPaddingListener implements View.OnApplyWindowInsetsListener {
    public static final BottomPaddingListener INSTANCE = new BottomPaddingListener();

    private BottomPaddingListener() {}

    @Override
    public final WindowInsets onApplyWindowInsets(View view, WindowInsets insets) {
        return LaunchIconTutorialActivity.applyBottomInset(view, insets);
    }
}
