/*
 * Gives FragmentActivity screens the same theming and navigation-bar setup as ODActivity. It wraps
 * the base context with the current sphere's theme. From Oreo it also colours the navigation bar
 * and picks light or dark navigation icons from that colour. It has no toolbar or analytics
 * support.
 */
package com.orange.phone;

import android.content.Context;
import android.content.ContextWrapper;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.orange.phone.q0.ColorRes;
import com.orange.phone.sphere.SphereHolder;
import com.orange.phone.themes.ThemedContextWrapper;
import com.orange.phone.util.ColorUtils;

public abstract class ODFragmentActivity extends FragmentActivity {
    private static final String TAG = ODFragmentActivity.class.getSimpleName();

    protected void attachThemeContext(Context baseContext, int themeId) {
        String debugString = "attachBaseContext themeId=" + themeId;
        ContextWrapper contextWrapper = new ContextWrapper(baseContext);
        // A theme id of 0 attaches the context through a plain ContextWrapper with no theme
        // overlay.
        if (themeId != 0) {
            ThemedContextWrapper themedContext = new ThemedContextWrapper(contextWrapper, themeId);
            super.attachBaseContext(themedContext);
        }
        else {
            super.attachBaseContext(contextWrapper);
        }
    }

    @Override
    protected void attachBaseContext(Context baseContext) {
        // Applied with sphere theme ressource
        attachThemeContext(baseContext, SphereHolder.getInstance().getCurrentSphere().getTint());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // for API >= Oreo, color the navigation bar and pick its system UI flags from that color
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int navigationColor = ContextCompat.getColor(this, ColorRes.navigationBar);
            getWindow().setNavigationBarColor(navigationColor);
            // ColorUtils judges darkness: a dark bar keeps light icons, while a light bar gets the
            // light-navigation flag so its icons draw dark.
            if (ColorUtils.isDarkColor(navigationColor)) {
                getWindow().getDecorView().setSystemUiVisibility(Integer.MIN_VALUE);
            } else {
                getWindow().getDecorView().setSystemUiVisibility(Integer.MIN_VALUE | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
            }
        }
    }
}
