/*
 * Base activity for the app's screens: it wraps the base context with the current sphere's theme,
 * colours the navigation bar, reports the screen to analytics when a subclass gives a tracking
 * tag, and builds a toolbar with a custom title view and back button. The toolbar helpers look the
 * toolbar up by id each time and do nothing when it isn't found, so they need the content view set
 * first. showTitleWithAction installs the toolbar as the support action bar only once; later calls
 * just replace the title text and back-button handler. onDestroy ends the analytics session and
 * dismisses any dialog held in resourceReleaser.
 */
package com.orange.phone;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.orange.phone.analytics.Analytics;
import com.orange.phone.analytics.Tag;
import com.orange.phone.dialog.Dialog2;
import com.orange.phone.q0.ColorRes;
import com.orange.phone.q0.DimenRes;
import com.orange.phone.q0.DrawableRes;
import com.orange.phone.q0.IdRes;
import com.orange.phone.q0.LayoutIds2;
import com.orange.phone.sphere.SphereHolder;
import com.orange.phone.themes.ThemedContextWrapper;
import com.orange.phone.util.ColorUtils;
import com.orange.phone.util.TextDirectionUtils;

public abstract class ODActivity extends AppCompatActivity {
    private static final String TAG = ODActivity.class.getSimpleName();

    /**
     * Dialog dismissed without saving in onDestroy; left null when there is none.
     */
    public Dialog2 resourceReleaser;

    protected Bundle getAnalyticsExtras() {
        Bundle extras;
        extras = new Bundle();
        // Add sphere id to extras
        String sphereId = SphereHolder.getInstance().getId2();
        extras.putString("sphere", sphereId);
        return extras;
    }

    protected void hideActionBarContainer() {
        View view = findViewById(IdRes.toolbar);
        if (view != null) {
            view.setVisibility(View.GONE);
        }
    }

    protected void setNavigationIcon() {
        Toolbar toolbar = findViewById(IdRes.toolbar);
        if (toolbar != null) {
            toolbar.setNavigationIcon(getDrawable(DrawableRes.toolbarIcon));
        }
    }

    protected void showTitleResWithAction(int titleResId, BackPressAction backPressAction) {
        // Resource ids of 0 or below are ignored, so 0 can be passed to mean no title.
        if (titleResId > 0) {
            showTitleWithAction(getString(titleResId), backPressAction);
        }
    }

    /**
     * Runs before onCreate, so the sphere theme is in place when views inflate; a tint of 0 leaves
     * the context unthemed.
     */
    @Override
    protected void attachBaseContext(Context baseContext) {
        //Applied with sphere theme ressource
        attachThemeContext(baseContext, SphereHolder.getInstance().getCurrentSphere().getTint());
    }

    protected void announceForAccessibility(String message) {
        AccessibilityManager am = getSystemService(AccessibilityManager.class);
        // Announcements go out only while accessibility is enabled; otherwise the message is
        // dropped.
        if (am != null && am.isEnabled()) {
            AccessibilityEvent event = AccessibilityEvent.obtain();
            event.setEventType(AccessibilityEvent.TYPE_ANNOUNCEMENT);
            event.getText().add(message);
            am.sendAccessibilityEvent(event);
        }
    }

    protected void announceResForAccessibility(int messageRes) {
        announceForAccessibility(getString(messageRes));
    }

    protected void setToolbarBackgroundColor(int color) {
        View toolbar = findViewById(IdRes.toolbar);
        if (toolbar != null) {
            toolbar.setBackgroundColor(color);
        }
    }

    protected void setToolbarTextColor(int color) {
        // Needs the custom action bar view that showTitleWithAction installs, so call this only
        // after a title has been shown.
        View toolbar = getSupportActionBar().getCustomView();
        TextView tv = toolbar.findViewById(IdRes.toolbarTitle);
        if (tv != null) {
            tv.setTextColor(color);
        }
        tv = toolbar.findViewById(IdRes.toolbarSubtitle);
        if (tv != null) {
            tv.setTextColor(color);
        }
        ImageView imageView = toolbar.findViewById(IdRes.toolbarBackButton);
        if (imageView != null) {
            imageView.setColorFilter(color);
        }
    }

    protected void showTitleRes(int titleResId) {
        if (titleResId > 0) {
            showTitleWithAction(getString(titleResId), null);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // for API >= Oreo, color the navigation bar and pick its system UI flags from that color
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int navigationColor = ContextCompat.getColor(this, ColorRes.navigationBar);
            getWindow().setNavigationBarColor(navigationColor);
            // A dark bar leaves the light-navigation flag off so its icons stay light; a light bar
            // adds it so they draw dark.
            if (ColorUtils.isDarkColor(navigationColor)) {
                getWindow().getDecorView().setSystemUiVisibility(Integer.MIN_VALUE);
            } else {
                getWindow().getDecorView().setSystemUiVisibility(Integer.MIN_VALUE | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
            }
        }
        // Subclasses returning null opt out of analytics; the same check in onDestroy keeps the in
        // and out events paired.
        Tag.Activity activityTag = getTrackingTag();
        if (activityTag != null) {
            Analytics.getInstance().trackUserActivityIn(getApplicationContext(), this, activityTag,
                    getAnalyticsExtras());
        }
    }

    protected abstract Tag.Activity getTrackingTag();

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (getTrackingTag() != null) {
            Analytics.getInstance().trackUserActivityOut(this);
        }
        // Dismissed after super.onDestroy, without saving its state.
        if (resourceReleaser != null) {
            resourceReleaser.dismissWithoutSaving();
        }
    }

    protected void showTitle(CharSequence title) {
        showTitleWithAction(title, null);
    }


    @SuppressLint("RestrictedApi")
    private void showTitleWithAction(CharSequence title, BackPressAction backPressAction) {
        // A null or empty title leaves the toolbar untouched.
        if (!TextUtils.isEmpty(title)) {
            final Toolbar toolbar = findViewById(IdRes.toolbar);
            if (toolbar != null) {
                setToolbarBackgroundColor(getColor(ColorRes.toolbarBackground));
                // Setup runs once: after the first call the support action bar exists, and later
                // calls only update the text and listener.
                if (getSupportActionBar() == null) {
                    setSupportActionBar(toolbar);
                    getSupportActionBar().setDisplayShowTitleEnabled(false);
                    getSupportActionBar().setDisplayHomeAsUpEnabled(false);
                    getSupportActionBar().setElevation(getResources().getDimension(DimenRes.actionBarElevation));
                    getSupportActionBar().setCustomView(LayoutIds2.actionBarCustomView);
                    getSupportActionBar().setDisplayShowCustomEnabled(true);
                    getSupportActionBar().setDisplayShowHomeEnabled(false);
                }
                TextView textView = getSupportActionBar().getCustomView().
                        findViewById(IdRes.toolbarTitle);
                textView.setText(title);
                // setTitle keeps the activity title in step with the visible text.
                setTitle(title);
                TextDirectionUtils.setAlignedTextDirection(textView, title.toString());
                ImageView actionImageView = getSupportActionBar().getCustomView().
                        findViewById(IdRes.toolbarBackButton);
                // Each call replaces the listener, so the latest action wins; with no action the
                // button finishes the activity.
                actionImageView.setOnClickListener(v -> {
                    if (backPressAction != null) {
                        backPressAction.execute();
                    } else {
                        finish();
                    }
                });
            }
        }
    }

    /**
     * A theme id of 0 means no theme: the base context is attached only through a plain
     * ContextWrapper.
     */
    protected void attachThemeContext(Context baseContext, int themeId) {
        String debugString = "attachBaseContext themeId=" + themeId;
        ContextWrapper contextWrapper = new ContextWrapper(baseContext);
        if (themeId != 0) {
            ThemedContextWrapper themedContext = new ThemedContextWrapper(contextWrapper, themeId);
            super.attachBaseContext(themedContext);
        } else {
            super.attachBaseContext(contextWrapper);
        }
    }
}
