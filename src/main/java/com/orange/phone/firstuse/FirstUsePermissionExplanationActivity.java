/*
 * Lists only the permission groups the app still lacks, explains why each is needed, and asks for
 * them when the user agrees. The agree button uses the base class's hasPermissionsOrRequest; a
 * full grant completes first use. After a denial, the base result handler would reopen this same
 * screen, so that step is a no-op here; instead, a settings popup is shown when PermissionUtils
 * says the system will no longer prompt. A bottom divider line is shown only when the content
 * scrolls; this is decided once, after the first layout, through ActivityLayoutListener.
 */
package com.orange.phone.firstuse;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Spanned;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.orange.labs.dialler.R;
import com.orange.phone.analytics.Analytics;
import com.orange.phone.analytics.CoreTag;
import com.orange.phone.analytics.Tag;
import com.orange.phone.dialog.Dialog2;
import com.orange.phone.dialog.DialogBuilder;
import com.orange.phone.settings.voicemail.VoicemailSettingsPreferenceActivity;
import com.orange.phone.util.ActivityHelper;
import com.orange.phone.util.PermissionUtils;
import com.orange.phone.util.ScrollViewHelper;
import com.orange.phone.widget.FlatButton;

public class FirstUsePermissionExplanationActivity extends FirstUseAbstractActivity {
    /**
     * Read by updateBottomLineVisibility, which runs only after onCreate has set both views.
     */
    private ScrollView scrollView;
    private View bottomLine;

    @Override
    protected void openPermissionExplanation() {
        // We are in the explanation activity
    }

    @Override
    protected Tag.Activity getTrackingTag() {
        return CoreTag.Activity.FIRST_USE_PERMISSION_EXPLANATIONS;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.permission_explanations_activity);

        scrollView = findViewById(R.id.permission_explanation_scrollview);
        bottomLine = findViewById(R.id.permission_explanation_bottom_line);

        RelativeLayout container = findViewById(R.id.permission_explanation_container);

        container.setFitsSystemWindows(true);

        boolean hasCallPermissions = PermissionUtils.hasCallPermissions(this);
        boolean hasContactPermissions = PermissionUtils.hasContactPermissions(this);
        boolean hasSMSPermissions = PermissionUtils.hasSmsPermission(this);

        // The same rule as in hasPermissionsOrRequest: SMS counts as granted when voicemail does
        // not require it, so its row is hidden too.
        hasSMSPermissions |= !VoicemailSettingsPreferenceActivity.isSmsPermissionRequired(this);

        TextView title = findViewById(R.id.permission_explanations_title);
        title.setText(this.getString(R.string.permission_explanations_title, this.getString(R.string.app_alternative_name)));

        if (hasCallPermissions) {
            findViewById(R.id.permission_explanations_call)
                    .setVisibility(View.GONE);
        }

        // The texts are set even for hidden rows; only the row visibility depends on the grants.
        TextView call = findViewById(R.id.permission_explanations_call_text);
        call.setText(ActivityHelper.fromHtml(this.getString(R.string.permission_explanations_call, this.getString(R.string.app_alternative_name))));

        if (hasContactPermissions) {
            findViewById(R.id.permission_explanations_contact)
                    .setVisibility(View.GONE);
        }

        TextView contact = findViewById(R.id.permission_explanations_contact_text);
        contact.setText(ActivityHelper.fromHtml(this.getString(R.string.permission_explanations_contact, this.getString(R.string.app_alternative_name))));

        if (hasSMSPermissions) {
            findViewById(R.id.permission_explanations_sms)
                    .setVisibility(View.GONE);
        }

        TextView sms = findViewById(R.id.permission_explanations_sms_text);
        sms.setText(ActivityHelper.fromHtml(this.getString(R.string.permission_explanations_sms, this.getString(R.string.app_alternative_name))));

        FlatButton button = findViewById(R.id.permission_explanations_OK_textview);
        button.setOnClickListener(view -> {
            Analytics.getInstance().trackEvent(FirstUsePermissionExplanationActivity.this, CoreTag.Event.FIRST_USE_PERMISSION_EXPLANATION_I_AGREE);

            // Requests only what is missing, or completes first use if everything was granted
            // meanwhile, for example in system settings.
            if (!FirstUsePermissionExplanationActivity.this.hasPermissionsOrRequest(false, 1511)) {
                FirstUsePermissionExplanationActivity.this.hasPermissionsOrRequest(true, 1511);
            } else {
                completeFirstUse();
            }
        });

        // Update the bottom line once the container has been laid out
        ViewTreeObserver containerViewTreeObserver = container.getViewTreeObserver();
        containerViewTreeObserver.addOnGlobalLayoutListener(new ActivityLayoutListener(this, container));
    }

    /**
     * Package-private so ActivityLayoutListener can call it; the result is only meaningful once
     * the scroll view has been measured.
     */
    final void updateBottomLineVisibility() {
        //is this scrollView can be scrolled
        boolean canScroll = ScrollViewHelper.isScrollable(scrollView);
        // If scrollable then bottom line should be displayed
        bottomLine.setVisibility(canScroll ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The base handler runs first and may already complete first use; the popup is then added
        // only when PermissionUtils reports that settings must be opened.
        if(PermissionUtils.shouldOpenPermissionSettings(this, permissions, grantResults)) {
            resourceReleaser = showSettingsPopup(this, ActivityHelper.fromHtml(this.getString(R.string.permission_pop_up, this.getString(R.string.app_alternative_name))));
        }
    }

    /**
     * Builds and shows a dialog whose positive button opens this app's details page in system
     * settings. It returns the dialog so callers can keep it, as this class does in
     * resourceReleaser.
     */
    public static Dialog2 showSettingsPopup(Context context, Spanned message) {
        DialogBuilder builder = new DialogBuilder(context);
        builder.setMessage(message);
        builder.setPositiveButton(R.string.pop_up_settings, () -> {
            Intent intent = new Intent();
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            Uri uri = Uri.fromParts("package", context.getPackageName(), null);
            // NEW_TASK lets the settings screen start from any Context, not only from an activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setData(uri);
            context.startActivity(intent);
        });

        builder.setNegativeButton(R.string.btn_cancel, null);
        Dialog2 dlg = builder.build();
        dlg.show();
        return dlg;
    }
}
