/*
 * An empty-state view holding three child panels, of which setMode makes exactly one visible: a
 * simple message, a drag hint or a create-favorite prompt. The panels are looked up in
 * onFinishInflate, so the view must be inflated from a layout containing them before setMode runs.
 * In create mode it also sends an appearance analytics event once, guarded by a preference that is
 * cleared after sending. It also sets the click handler on the prompt's clickable view.
 */
package com.orange.phone.speeddial;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.orange.labs.dialler.R;
import com.orange.phone.analytics.Analytics;
import com.orange.phone.analytics.CoreTag;
import com.orange.phone.settings.DialerPreferences;

public class SpeedDialEmptyView extends FrameLayout {

    /**
     * Any mode other than CREATE_FAVORITE or DRAG, null included, falls through to the simple
     * panel.
     */
    enum EmptyMode {
        SIMPLE,
        DRAG,
        CREATE_FAVORITE
    }

    private View simpleModeView;
    private View dragModeView;
    private View createFavoritesView;
    public SpeedDialEmptyView(Context context) {
        this(context, null);
    }

    public SpeedDialEmptyView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SpeedDialEmptyView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    /**
     * Every public constructor chains here, using 0 for any style argument it lacks.
     */
    private SpeedDialEmptyView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public void setMode(SpeedDialEmptyView.EmptyMode mode, OnAddFavoriteListener listener) {
        // The whole view is made visible on every call, whatever the mode.
        setVisibility(View.VISIBLE);
        if (mode == SpeedDialEmptyView.EmptyMode.CREATE_FAVORITE) {
            DialerPreferences dialerPreferences = DialerPreferences.getInstance();
            if (dialerPreferences.shouldSendFavoriteTutorialAppearanceAnalytics()) {
                Analytics.getInstance().trackEvent(getContext(), CoreTag.Event.ADD_FAVORITES_NEW_TUTORIAL_APPEARS);
                dialerPreferences.setShouldSendFavoriteTutorialAppearanceAnalytics(false);
            }
            createFavoritesView.setVisibility(View.VISIBLE);
            // The click handler is replaced on each call; a null listener makes the click do
            // nothing.
            createFavoritesView.findViewById(R.id.empty_view_create_favorites_view).setOnClickListener(v -> {
                if (null != listener) {
                    listener.onAddFavoriteClick();
                }
            });
            simpleModeView.setVisibility(View.GONE);
            dragModeView.setVisibility(View.GONE);
        } else {
            if (mode == SpeedDialEmptyView.EmptyMode.DRAG) {
                simpleModeView.setVisibility(View.GONE);
                dragModeView.setVisibility(View.VISIBLE);
            } else {
                simpleModeView.setVisibility(View.VISIBLE);
                dragModeView.setVisibility(View.GONE);
            }
            createFavoritesView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        simpleModeView = findViewById(R.id.speed_dial_empty_view_simple_mode);
        dragModeView = findViewById(R.id.speed_dial_empty_view_drag_mode);
        createFavoritesView = findViewById(R.id.speed_dial_empty_view_create_favorites_mode);
    }
}
