/*
 * Tutorial screen that plays a bundled video and offers to add a home-screen shortcut to
 * DialtactsActivity. onCreate wires the views and starts the video, and onPause and onResume keep
 * its position across pauses. The shortcut path depends on the platform. From Android O, when
 * pinning is supported, the button requests a pinned shortcut; otherwise the create and close
 * buttons give way to a got-it button that finishes. Below O the launcher install-shortcut
 * broadcast is sent.
 */
package com.orange.phone.firstuse;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.drawable.Icon;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowInsets;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.orange.labs.dialler.R;
import com.orange.phone.DialtactsActivity;
import com.orange.phone.ODNoThemedActivity;
import com.orange.phone.analytics.Analytics;
import com.orange.phone.analytics.CoreTag;
import com.orange.phone.analytics.Tag;
import com.orange.phone.widget.FlatButton;

public class LaunchIconTutorialActivity extends ODNoThemedActivity {

    private VideoView videoView;

    @Override
    protected Tag.Activity getTrackingTag() {
        return CoreTag.Activity.LAUNCH_ICON_TUTORIAL;
    }

    /**
     * Sets the bottom padding to the bottom system inset and sets the other three sides to zero.
     */
    static WindowInsets applyBottomInset(View view, WindowInsets insets) {
        view.setPadding(0, 0, 0, insets.getSystemWindowInsetBottom());
        insets.consumeSystemWindowInsets();
        return insets;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.launch_icon_tutorial_activity);

        // pad the root's bottom by the system window inset
        RelativeLayout rootLayout = findViewById(R.id.launchIconTutorial_root);
        rootLayout.setFitsSystemWindows(true);
        rootLayout.setOnApplyWindowInsetsListener(BottomPaddingListener.INSTANCE);

        TextView summaryTextView = findViewById(R.id.launchIconTutorialActivity_summary);
        summaryTextView.setText(getString(R.string.launchIconActivity_summary, getString(R.string.app_alternative_name)));
        LinearLayout contentLayout = findViewById(R.id.launchIconTutorialActivity_video_container);
        // Tapping the video area restarts playback only if it has stopped.
        contentLayout.setOnClickListener(v -> startVideo());
        videoView = findViewById(R.id.launchIconTutorialActivity_video);
        // raw video resource
        final String path = "android.resource://" + getPackageName() + "/2131820548";

        final FlatButton closeButton = findViewById(R.id.launchIconTutorialActivity_close_button);
        final Button createShortcutButton = findViewById(R.id.launchIconTutorialActivity_create_shortcut_button);
        // Closes the whole task, not just this activity.
        closeButton.setOnClickListener(v -> finishAndRemoveTask());

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ShortcutManager shortcutManager = getSystemService(ShortcutManager.class);
            // With no manager or no pin support, shortcut creation is hidden and the close button
            // is swapped for the got-it button, which only finishes this activity.
            if (shortcutManager == null || !shortcutManager.isRequestPinShortcutSupported()) {
                createShortcutButton.setVisibility(View.GONE);

                // INVISIBLE rather than GONE keeps the button's space in the layout.
                closeButton.setVisibility(View.INVISIBLE);
                closeButton.setClickable(false);
                closeButton.setFocusable(false);

                Button gotIt = findViewById(R.id.launchIconTutorialActivity_got_it);
                gotIt.setVisibility(View.VISIBLE);
                gotIt.setOnClickListener(v -> finish());
            } else {
                // true makes createShortcut use the ShortcutManager path.
                createShortcutButton.setOnClickListener(v -> createShortcut(true));
            }
        } else {
            // false selects the broadcast path used before O.
            createShortcutButton.setOnClickListener(v -> createShortcut(false));
        }

        // Starts playback at once; onResume also starts it again from the saved position.
        videoView.setVideoURI(Uri.parse(path));
        videoView.start();
    }

    private void startVideo() {
        // A tap is tracked only when it actually restarts a stopped video.
        if (!videoView.isPlaying()) {
            videoView.start();
            Analytics.getInstance().trackEvent(getApplicationContext(), CoreTag.Event.VIDEO_REPLACE_LAUNCH_ICON_CLICK);
        }
    }

    /**
     * Playback position in milliseconds, saved in onPause for onResume; it is 0 before the first
     * pause.
     */
    private int savedPosition;

    @Override
    protected void onPause() {
        super.onPause();
        savedPosition = videoView.getCurrentPosition();
        videoView.pause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // On the first resume after onCreate this seeks to 0.
        videoView.seekTo(savedPosition);
        videoView.start();
    }

    @SuppressLint("NewApi")
    private void createShortcut(boolean hasShortcutManager) {
        Analytics.getInstance().trackEvent(LaunchIconTutorialActivity.this, CoreTag.Event.CREATE_SHORTCUT_CLICK);

        if (hasShortcutManager) {
            ShortcutManager shortcutManager = getSystemService(ShortcutManager.class);
            if (shortcutManager != null) {
                // The same fixed shortcut id is used on every request.
                ShortcutInfo.Builder builder = new ShortcutInfo.Builder(LaunchIconTutorialActivity.this, "shortcut name");
                builder.setShortLabel(getString(R.string.app_name));
                builder.setLongLabel(getString(R.string.app_name));
                builder.setIcon(Icon.createWithResource(LaunchIconTutorialActivity.this, R.mipmap.ic_launch));
                Intent intent = new Intent(getApplicationContext(), DialtactsActivity.class);
                intent.setAction(Intent.ACTION_VIEW);
                builder.setIntent(intent);
                ShortcutInfo shortcutInfo = builder.build();
                // No callback intent is given, so success is not reported back.
                shortcutManager.requestPinShortcut(shortcutInfo, null);
            }
        } else {
            // Launcher broadcast for older platforms; duplicate set to false asks the launcher not
            // to add a second copy.
            Intent shortcutIntent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
            shortcutIntent.putExtra("duplicate", false);
            shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, getString(R.string.app_name));
            Intent.ShortcutIconResource iconResource = Intent.ShortcutIconResource.fromContext(getApplicationContext(), R.mipmap.ic_launch);
            shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconResource);
            shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, new Intent(getApplicationContext(), DialtactsActivity.class));
            sendBroadcast(shortcutIntent);
        }
    }
}
