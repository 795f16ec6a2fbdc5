/*
 * Base activity that builds the screen layout, an optional custom toolbar with a navigation icon,
 * and one reusable progress dialog for subclasses. Subclasses call initLayout or initLayoutDefault
 * when they are created; initLayout runs super.onCreate itself, and the class suppresses the
 * missing-super-call lint check. The dialog field is filled only by showProgressDialog.
 * showDialog, setDialogMessage and dismissDialog act on that dialog and do nothing while it is
 * null, and onDestroy dismisses it.
 */
package com.orange.phone.business.theme;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.orange.phone.ODActivity;
import com.orange.phone.dialog.DialogBuilder;
import com.orange.phone.dialog.Dialog2;
import com.orange.phone.resources.ColorIds;
import com.orange.phone.resources.LayoutIds2;
import com.orange.phone.resources.StringResourceIds;
import com.orange.phone.resources.StyleResourceIds;
import com.orange.phone.resources.ViewIds;
import com.orange.phone.q0.IdRes;
import com.orange.phone.util.ActivityHelper;

@SuppressLint("MissingSuperCall")
public abstract class OdbActivity extends ODActivity {

    protected Toolbar toolbar;
    /**
     * Set to this in initLayout and null before then.
     */
    protected OdbActivity activity;

    private Dialog2 dialog;
    /**
     * Screen density captured in initLayout; if dpToPx is called earlier it returns 0 for every
     * input.
     */
    private float displayDensity;

    public abstract void onNavigationClicked();

    /**
     * Wires the navigation icon inside the custom action bar view to onNavigationClicked; without
     * a support action bar nothing is wired.
     */
    private void setupNavigationIcon() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            ImageView navigation = (ImageView) actionBar.getCustomView().findViewById(ViewIds.navigationIcon);
            navigation.setOnClickListener(v -> onNavigationClicked());
        }
    }

    /**
     * Must run once from the subclass's onCreate, since it calls super.onCreate before
     * setContentView. infobarId is a layout for the custom action bar view, or -1 for none.
     */
    protected void initLayout(Bundle savedInstanceState, int layoutId, int infobarId) {
        super.onCreate(savedInstanceState);

        activity = this;
        displayDensity = activity.getResources().getDisplayMetrics().density;

        setContentView(layoutId);

        // -1: no custom action bar view
        if (infobarId != -1) {
            setupToolbar(infobarId);
        }
        else {
            // Without an infobar the toolbar is still looked up, so setToolbarBackgroundColor can colour it,
            // but it is not set as the support action bar.
            toolbar = (Toolbar) findViewById(IdRes.toolbar);
        }
        setupNavigationIcon();
    }

    protected void initLayoutDefault(Bundle savedInstanceState, int layoutId) {
        initLayout(savedInstanceState, layoutId, -1);
    }

    @Override
    protected void setToolbarBackgroundColor(int color) {
        // Both branches of initLayout set toolbar, so initLayout must have run first. The colour
        // goes to the toolbar, to the custom action bar view if there is one, and to the recents
        // task entry.
        toolbar.setBackgroundColor(color);
        ActionBar actionBar = getSupportActionBar();

        if (actionBar != null) {
            View toolbarView = actionBar.getCustomView();
            toolbarView.setBackgroundColor(color);
        }

        // Passing the colour to TaskDescription makes the recents entry match the toolbar colour.
        ActivityManager.TaskDescription taskDescription = new ActivityManager.TaskDescription(
                getString(StringResourceIds.taskLabel), null, color);
        setTaskDescription(taskDescription);
    }

    /**
     * Shows the dialog built by showProgressDialog; call that first, because nothing is shown
     * while the field is null.
     */
    protected void showDialog(){
        if (this.dialog != null) {
            this.dialog.show();
        }
    }

    protected void dismissDialog(){
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    protected void setSubtitle(int subtitleId) {
        showSubtitle(this, subtitleId);
    }

    /**
     * Shows the line under the title of the action bar that showTitleResWithAction set up; without
     * that action bar nothing is shown.
     */
    public static void showSubtitle(AppCompatActivity activity, int subtitleId) {
        ActionBar actionBar = activity.getSupportActionBar();
        View customView = actionBar == null ? null : actionBar.getCustomView();
        TextView subtitle = customView == null ? null : (TextView) customView.findViewById(IdRes.toolbarSubtitle);
        if (subtitle != null) {
            subtitle.setText(subtitleId);
            subtitle.setVisibility(View.VISIBLE);
        }
    }

    protected void hideKeyboard(View view){

        InputMethodManager imm = getSystemService(InputMethodManager.class);
        if (imm != null) {
            // Flags of 0 hide the keyboard unconditionally for the window that holds the view.
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    protected boolean isRtl(){
        return getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
    }

    /**
     * Static so that any activity can ask to become the default dialer; the confirm button calls
     * ActivityHelper.requestDefaultDialer with the given requestCode. The dialog cannot be closed
     * by Back, only by a button.
     */
    public static void showConfirmDialog(Activity activity, int requestCode) {
        DialogBuilder dialogBuilder = new DialogBuilder(activity);

        // The cast to CharSequence selects the setMessage overload for text rather than the one
        // for a resource id.
        dialogBuilder.setMessage((CharSequence) activity.getString(StringResourceIds.defaultDialerMessage,
                activity.getString(StringResourceIds.defaultDialerAppName)));
        dialogBuilder.setCancelable(false);
        dialogBuilder.setColoredButton(StringResourceIds.defaultDialerConfirm, () -> ActivityHelper.requestDefaultDialer(activity, requestCode),
                activity.getColor(ColorIds.buttonColor));
        dialogBuilder.setNegativeButton(StringResourceIds.defaultDialerCancel, null);
        Dialog2 mAlert = dialogBuilder.create();

        mAlert.show();
    }

    protected void setDialogMessage(int messageId) {
        if (dialog != null) {
            dialog.setMessage(getString(messageId));
        }
    }

    /**
     * Makes the layout's toolbar the support action bar and shows the infobar layout in place of
     * the title, so the layout must contain the toolbar view.
     */
    private void setupToolbar(int infobarId) {
        toolbar = (Toolbar) findViewById(IdRes.toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setCustomView(infobarId);

        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);
    }

    /**
     * Builds the progress dialog without showing it; call showDialog to display it. The owner
     * activity ties the dialog to this activity.
     */
    protected void showProgressDialog(int messageId, DialogInterface.OnCancelListener cancelListener) {
        DialogBuilder dialogBuilder = new DialogBuilder(this, LayoutIds2.progressDialog, StyleResourceIds.dialogTheme);
        dialogBuilder.setCancelable(false);
        dialogBuilder.setMessage(messageId);
        dialog = dialogBuilder.create();
        dialog.setOwnerActivity(this);
        dialog.setOnCancelListener(cancelListener);
    }

    /**
     * Rounds to the nearest pixel by adding 0.5 before truncating: 3 dp at density 1.5 gives 4.5 +
     * 0.5 = 5.0, so the result is 5 rather than 4.
     */
    protected int dpToPx( int dp ) {
        return (int) ( ( dp * displayDensity ) + 0.5f );
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissing here keeps a progress dialog that is still visible from outliving the
        // activity's window.
        dismissDialog();
    }

}
