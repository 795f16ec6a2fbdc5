/*
 * Extends the base action bar with a sphere title, a settings button, an overflow menu anchor with
 * a badge, and a timed bubble. The constructor registers a local broadcast receiver for both
 * update actions, and either one leads to refreshActionBar, which reads the current sphere from
 * SphereManager again. Other code triggers this through sendUpdateBroadcast and
 * sendUnreadBroadcast. onDestroy, reached through release(), must run when the screen ends, so
 * that the receiver is unregistered and any bubble closed.
 */
package com.orange.phone.actionbar;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.orange.labs.dialler.R;
import com.orange.phone.settings.dnd.DoNotDisturbSettingsActivity;
import com.orange.phone.sphere.Sphere;
import com.orange.phone.sphere.SphereManager;
import com.orange.phone.util.ActivityHelper;
import com.orange.phone.widget.BubblePopup;

/**
 * The main screen's action bar with the current sphere (the line the calls go out from) as its
 * title: a tap on it opens the sphere choice, the settings button opens the settings, and the
 * menu button the overflow menu. Other screens tell it to read the spheres again through local
 * broadcasts.
 */
public class SphereActionBarController extends ActionBarController {

    static final String ACTION_SPHERE_UPDATE = "com.orange.phone.actionbar.SPHERE_UPDATE";
    static final String ACTION_UNREAD_UPDATE = "com.orange.phone.actionbar.UNREAD_UPDATE";
    /**
     * How long a bubble stays shown: 5000 ms, i.e. five seconds.
     */
    private static final int BUBBLE_DURATION_MS = 5000;

    private final SphereManager sphereManager;
    private final TextView sphereTitle;
    private final View menuAnchor;
    private final View menuBadge;
    private final LocalBroadcastManager broadcastManager;
    /**
     * Both actions end in the same refresh; the intent itself is not inspected.
     */
    private final BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            refreshActionBar();
        }
    };
    private BubblePopup bubble;

    public SphereActionBarController(Activity activity, ActionBarSearchCallback searchCallback, ActionBar actionBar,
                                     SphereManager sphereManager, View.OnClickListener sphereClickListener,
                                     View.OnClickListener settingsClickListener) {
        super(activity, searchCallback, actionBar);
        this.sphereManager = sphereManager;
        sphereTitle = actionBarView.findViewById(R.id.actionBarSphereTitle);
        sphereTitle.setOnClickListener(sphereClickListener);
        actionBarView.findViewById(R.id.actionBarSettingsButton).setOnClickListener(settingsClickListener);
        menuAnchor = actionBarView.findViewById(R.id.actionBarMenuAnchor);
        menuAnchor.setOnClickListener(v -> searchCallback.showOverflowMenu());
        menuBadge = actionBarView.findViewById(R.id.actionBarMenuBadge);

        broadcastManager = LocalBroadcastManager.getInstance(activity);
        IntentFilter filter = new IntentFilter(ACTION_SPHERE_UPDATE);
        filter.addAction(ACTION_UNREAD_UPDATE);
        broadcastManager.registerReceiver(refreshReceiver, filter);
        // The first refresh runs right away, so the title is right before any broadcast arrives.
        refreshActionBar();
    }

    /** The spheres changed (added, renamed, switched): every action bar reads them again. */
    public static void sendUpdateBroadcast(LocalBroadcastManager broadcastManager) {
        // Local broadcasts reach only receivers registered in this app's process, such as every
        // live controller.
        broadcastManager.sendBroadcast(new Intent(ACTION_SPHERE_UPDATE));
    }

    /** The unread calls changed. */
    public static void sendUnreadBroadcast(LocalBroadcastManager broadcastManager) {
        broadcastManager.sendBroadcast(new Intent(ACTION_UNREAD_UPDATE));
    }

    /** Opens the Do Not Disturb settings, from a notification or any other context. */
    public static Intent createDndSettingsIntent(Context context) {
        Intent intent = new Intent(context, DoNotDisturbSettingsActivity.class);
        // The flag is required to start an activity from outside an activity context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    @Override
    public void refresh() {
        refreshActionBar();
    }

    @Override
    public void refreshActionBar() {
        Sphere sphere = sphereManager.getCurrentSphere();
        // With no current sphere, the title falls back to the app's alternative name.
        sphereTitle.setText(sphere == null ? activity.getString(R.string.app_alternative_name) : sphere.getName());
        // Picking a sphere only makes sense when there are several.
        sphereTitle.setEnabled(sphereManager.hasMultipleSpheres());
    }

    @Override
    public void showBubble(boolean fromMenu, boolean dismissable, String text) {
        if (bubble != null) {
            // Only one bubble is kept: an earlier one is closed before the new one replaces it in
            // the field.
            bubble.dismissPopup();
        }
        // The bubble points at the menu button or at the title, and is laid out right-to-left when
        // the layout is.
        bubble = new BubblePopup(activity, fromMenu ? menuAnchor : sphereTitle, text, ActivityHelper.isRtlLayout());
        if (dismissable) {
            // A dismissable bubble closes on tap. Otherwise it stays until the duration runs out,
            // or until the next bubble or onDestroy closes it.
            bubble.setClickListener(view -> bubble.dismissPopup());
        }
        bubble.showFor(BUBBLE_DURATION_MS);
    }

    @Override
    public void setMenuBadgeVisible(boolean visible) {
        menuBadge.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public View getMenuAnchor() {
        return menuAnchor;
    }

    @Override
    public void onDestroy() {
        // Undoes the constructor's registration; the bubble is then closed and dropped.
        broadcastManager.unregisterReceiver(refreshReceiver);
        if (bubble != null) {
            bubble.dismissPopup();
            bubble = null;
        }
    }
}
