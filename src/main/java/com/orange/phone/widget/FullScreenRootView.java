/*
 * A LinearLayout that pads its first and last children so their content clears the system bars. On
 * each inset dispatch it reads the top and bottom bar heights. It uses the Insets API on Android
 * 11 or newer and the older window-inset getters before that. It then sets the top height as top
 * padding on child 0 and the bottom height as bottom padding on the last child.
 */
package com.orange.phone.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.WindowInsets;
import android.widget.LinearLayout;

import com.orange.phone.util.DeviceUtil;

public class FullScreenRootView extends LinearLayout {
    @Override
    @SuppressLint({"NewApi"})
    public WindowInsets onApplyWindowInsets(WindowInsets insets) {
        int topSysBarPxHeight;
        int bottomSysBarPxHeight;
        boolean isAndroid11OrNewer = DeviceUtil.isAndroid11OrNewer();
        if (isAndroid11OrNewer) {
            topSysBarPxHeight = insets.getInsets(WindowInsets.Type.systemBars()).top;
        } else {
            topSysBarPxHeight = insets.getSystemWindowInsetTop();
        }
        if (isAndroid11OrNewer) {
            bottomSysBarPxHeight = insets.getInsets(WindowInsets.Type.systemBars()).bottom;
        } else {
            bottomSysBarPxHeight = insets.getSystemWindowInsetBottom();
        }
        // With a single child, the first and last child are the same view, so the second
        // setPadding resets its top padding to 0.
        View topSpacer = getChildAt(0);
        if (topSpacer != null) {
            // Left, right and bottom padding are set to 0, which replaces any padding the child
            // had from its layout.
            topSpacer.setPadding(0, topSysBarPxHeight, 0, 0);
        }
        View bottomSpacer = getChildAt(getChildCount() - 1);
        if (bottomSpacer != null) {
            bottomSpacer.setPadding(0, 0, 0, bottomSysBarPxHeight);
        }
        // The system window insets are consumed here before the super implementation receives
        // them.
        insets.consumeSystemWindowInsets();
        return super.onApplyWindowInsets(insets);
    }

    public FullScreenRootView(Context context) {
        super(context);
    }

    public FullScreenRootView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FullScreenRootView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public FullScreenRootView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }
}
