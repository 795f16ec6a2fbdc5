/*
 * Settings screen for an existing alias. It shows the alias number and lets the user rename the
 * default and alias lines, pick the alias ringtone, toggle the alias, open redirect info or help,
 * disable the alias locally or delete it on the server. Everything starts from the AliasContext
 * held by AliasProvider; when that context is not enabled, the ringtone panel, switch row,
 * redirect row and alias-only section are hidden. Picking a ringtone is a chain of request codes:
 * 1 for the write-settings page, 2 for the storage permission and 0 for the picker, each result
 * resuming the chain. Deletion runs a DeleteAliasTask whose callbacks drive the progress dialog
 * and the navigation that follows.
 */
package com.orange.phone.business.alias.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import com.orange.phone.ODActivity;
import com.orange.phone.analytics.Analytics;
import com.orange.phone.analytics.Tag;
import com.orange.phone.business.alias.AliasErrorDialog;
import com.orange.phone.business.alias.AliasManager;
import com.orange.phone.business.alias.AliasSubscriptionStep;
import com.orange.phone.business.alias.activity.task.DeleteAliasListener;
import com.orange.phone.business.alias.activity.task.DeleteAliasTask;
import com.orange.phone.business.alias.api.AliasApiClient;
import com.orange.phone.business.alias.api.util.AliasErrorReporter;
import com.orange.phone.business.alias.model.AliasContext;
import com.orange.phone.business.alias.model.ReasonCode;
import com.orange.phone.business.alias.provider.AliasCodes;
import com.orange.phone.business.alias.provider.AliasProvider;
import com.orange.phone.contact.ContactId;
import com.orange.phone.contact.MccContactIdFactory;
import com.orange.phone.dialog.Dialog2;
import com.orange.phone.dialog.DialogBuilder;
import com.orange.phone.provider.NotFavoritesDbHelper;
import com.orange.phone.resources.ColorIds;
import com.orange.phone.resources.LayoutIds;
import com.orange.phone.resources.LayoutIds2;
import com.orange.phone.resources.StringResourceIds;
import com.orange.phone.resources.StyleResourceIds;
import com.orange.phone.resources.ViewIds;
import com.orange.phone.alias.analytics.AliasErrorTags;
import com.orange.phone.alias.analytics.AliasEventTags;
import com.orange.phone.alias.analytics.AliasPresentationTags;
import com.orange.phone.sphere.SphereManager;
import com.orange.phone.themes.ThemedContextWrapper;
import com.orange.phone.util.ActivityHelper;
import com.orange.phone.util.PermissionUtils;
import com.orange.phone.widget.FlatPanel;

public class AliasSettingsActivity extends ODActivity implements DeleteAliasListener {

    private static final String TAG = AliasSettingsActivity.class.getSimpleName();

    private AliasProvider aliasProvider;

    private ContactId contactId;

    private TextView ringtoneTitle;

    /**
     * Running delete task, or null when none; cleared by dismissAndCheckFinished and
     * cancelSyncTask.
     */
    private DeleteAliasTask syncTask;

    private AliasManager aliasManager;

    /**
     * Ensures the progress hint is announced only once per activity instance.
     */
    private boolean hintShown;

    private SphereManager sphere;

    private FlatPanel panel;

    /**
     * Created in onCreate and reused for every deletion; the methods that dismiss it rely on
     * onCreate having run.
     */
    private Dialog2 progressDialog;

    /**
     * Cancels the delete task with interruption allowed and drops the reference; used when the
     * progress dialog is cancelled.
     */
    private void cancelSyncTask() {
        if (syncTask != null) {
            syncTask.cancel(true);
            syncTask = null;
        }
    }

    /**
     * Returns true at once when storage access is granted. Otherwise it requests both storage
     * permissions with request code 2 and returns false, leaving onRequestPermissionsResult to
     * continue.
     */
    private boolean ensureStoragePermission() {
        if (PermissionUtils.hasStoragePermissions(this)) {
            return true;
        }
        requestPermissions(
                new String[]{
                        android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        android.Manifest.permission.READ_EXTERNAL_STORAGE
                },
                2);

        return false;
    }

    /**
     * Common first step of both delete callbacks: hides the progress dialog and forgets the task.
     * It returns true when the activity is going away, so no dialogs or navigation follow.
     */
    private boolean dismissAndCheckFinished() {
        dismissProgressDialog();
        syncTask = null;
        return isFinishing() || isDestroyed();
    }

    private boolean hasRequiredPermissions() {
        // Write settings is checked first, and short-circuit evaluation requests storage only once
        // that permission is held, so the two prompts never appear together.
        return ensureWriteSettings() && ensureStoragePermission();
    }

    /**
     * When the app cannot modify system settings, opens the system page for this package with
     * request code 1 and returns false; onActivityResult resumes from there.
     */
    private boolean ensureWriteSettings() {
        if (Settings.System.canWrite(this)) {
            return true;
        }

        Intent writeSettingsIntent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
        writeSettingsIntent.setData(Uri.parse("package:" + getPackageName()));

        startActivityForResult(writeSettingsIntent, 1);

        return false;
    }

    /**
     * Checked with isShowing so it can be called from onDestroy and the callbacks even when the
     * dialog was never shown.
     */
    private void dismissProgressDialog() {
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Without an alias context there is nothing to delete, so the screen closes. The dialog is not
     * cancelable; Confirm starts the server deletion, whose progress and result arrive through the
     * DeleteAliasListener callbacks.
     */
    private void showDeleteAliasDialog() {
        AliasContext aliasContext = aliasProvider.getAliasContext();
        if (aliasContext == null) {
            finish();
            return;
        }

        DialogBuilder builder = new DialogBuilder(this);

        builder.setTitle(StringResourceIds.deleteAliasTitle);
        builder.setMessage(StringResourceIds.deleteAliasMessage);

        builder.setPositiveButton(
                StringResourceIds.confirmButton,
                () -> {
                    syncTask = new DeleteAliasTask(AliasApiClient.getInstance(this), contactId, this);
                    syncTask.execute();
                },
                getColor(ColorIds.accent));

        builder.setNegativeButton(android.R.string.cancel, null);

        builder.setCancelable(false);

        Dialog2 d = builder.create();

        d.show();
    }

    /**
     * Closes settings and opens themed landline entry; used once the alias has been deleted.
     */
    private void goToEnterLandline() {
        finish();
        AliasEnterLandlineActivity.startWithTheme(this);
    }

    /**
     * Opens the picker at once only when both permissions are already held; otherwise the
     * permission chain opens it later.
     */
    private void onRingtoneClick() {
        if (hasRequiredPermissions()) {
            openRingtonePicker();
        }
    }

    private void onDeleteClick() {
        showDeleteAliasDialog();
    }

    private void openHelpUrl() {
        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(StringResourceIds.helpUrl)));
        ActivityHelper.startActivitySafe(this, i);
    }

    private void openRedirectInfo() {
        AliasRedirectInfoActivity.start(this);
    }

    /**
     * Disables the alias locally without a server call: it resets the subscription to the
     * user-number step with the default cleared-context code, clears the stored context, records
     * the event and empties the alias sphere list. The application context is captured because the
     * presentation screen is started from a handler 1000 ms later.
     */
    private void showDisableDialog() {
        final Context c = getApplicationContext();

        DialogBuilder builder = new DialogBuilder(this);

        builder.setTitle(StringResourceIds.disableAliasTitle);
        builder.setMessage(StringResourceIds.disableAliasMessage);

        builder.setPositiveButton(
                StringResourceIds.confirmButton,
                () -> {
                    aliasManager.resetSubscriptionStep(
                            AliasSubscriptionStep.USER_NUMBER, AliasCodes.defaultCtxClearedSc.intValue(), true);
                    aliasProvider.clearContext();
                    Analytics.getInstance().trackEvent(c, AliasEventTags.deleted);
                    NotFavoritesDbHelper.getInstance(c).clearSphere("alias");
                    new Handler().postDelayed(() -> AliasPresentationServiceActivity.start(c), 1000);
                },
                getColor(ColorIds.accent));
        builder.setNegativeButton(android.R.string.cancel, null);
        builder.setCancelable(false);

        Dialog2 d = builder.create();
        d.show();
    }

    /**
     * Preselects the ringtone stored in AliasManager's state or, when none is stored, the system's
     * current default ringtone. The picker hides the silent choice, offers the default choice and
     * returns with request code 0.
     */
    private void openRingtonePicker() {
        Uri uriRingtone = aliasManager.getAliasState().getRingtoneUri();
        if (uriRingtone == null) {
            uriRingtone = RingtoneManager.getActualDefaultRingtoneUri(this, RingtoneManager.TYPE_RINGTONE);
        }
        Intent i = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
        i.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_RINGTONE);
        i.putExtra(RingtoneManager.EXTRA_RINGTONE_TITLE, getString(StringResourceIds.ringtonePickerTitle));
        i.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, uriRingtone);
        i.putExtra(
                RingtoneManager.EXTRA_RINGTONE_SHOW_SILENT, false);
        i.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_DEFAULT, true);
        startActivityForResult(i, 0);
    }

    /**
     * Reads the ringtone from AliasProvider. The panel starts with the plain description; only a
     * URI that RingtoneManager resolves shows the title row. The description then combines both,
     * e.g. plain text "Ringtone" and title "Bells" fill the with-title string with those two
     * values. A null or unresolvable URI hides the title row.
     */
    private void updateRingtoneDisplay() {
        Uri uriRingtone = aliasProvider.getProRingtone();

        String defaultDescription = getString(StringResourceIds.ringtoneDescription);
        panel.setContentDescription(defaultDescription);
        if (uriRingtone == null) {
            ringtoneTitle.setVisibility(View.GONE);
        } else {
            Ringtone r = RingtoneManager.getRingtone(this, uriRingtone);
            if (r != null) {
                ringtoneTitle.setVisibility(View.VISIBLE);
                String title = r.getTitle(this);
                ringtoneTitle.setText(title);
                panel.setContentDescription(getString(StringResourceIds.ringtoneDescriptionWithTitle, defaultDescription, title));
            } else {
                ringtoneTitle.setVisibility(View.GONE);
            }
        }

    }

    /**
     * Opens settings without the incoming-calls extra, so onResume does not forward to redirect
     * info.
     */
    public static void startWithDefaults(Context context) {
        startSettings(context, false);
    }

    /**
     * Clicking the row's edit area opens a text input prefilled with the current sphere name and
     * capped at 15 characters. On submit the text is trimmed, and an empty or unchanged name is
     * ignored, e.g. "  Work " over "Work" changes nothing. Otherwise the row text is updated, the
     * name is passed to setSphereNumber and the given event is tracked.
     */
    private void setupEditableRow(final View row, String sphereName, final int dialogTitle, final Tag.Event hitd) {
        row.findViewById(ViewIds.rowEditArea).setOnClickListener(v -> {
            final String oldName = sphere.lookupName(sphereName);
            Dialog2 alert;

            DialogBuilder builder = new DialogBuilder(this);
            builder.setTitle(dialogTitle);
            builder.setInput(
                    oldName,
                    1,
                    s -> {
                        String name = s.trim();
                        if (TextUtils.isEmpty(name) || oldName.equals(name)) {
                            return;
                        }
                        setRowValue(row, name);
                        aliasManager.setSphereNumber(sphereName, name);
                        Analytics.getInstance().trackEvent(this, hitd);
                    },
                    null);
            builder.setMaxLength(15);
            builder.setInputMode();
            builder.setPositiveButton(android.R.string.ok, null);
            builder.setNegativeButton(android.R.string.cancel, null);
            alert = builder.create();
            alert.show();
        });
    }

    private void setRowValue(View row, String name) {
        ((TextView) row.findViewById(ViewIds.rowValue)).setText(name);
    }

    /**
     * Fills a row's label, icon and current sphere name; the icon is loaded through a context
     * themed with the index that findIndex returns for the sphere.
     */
    private View bindRow(int rowId, int iconId, int labelId, String sphereName) {
        View row = findViewById(rowId);

        ((TextView) row.findViewById(ViewIds.rowLabel)).setText(labelId);

        int color = sphere.findIndex(sphereName);
        ThemedContextWrapper ctx = new ThemedContextWrapper(getApplicationContext(), color);
        ((ImageView) row.findViewById(ViewIds.rowIcon))
                .setImageDrawable(ctx.getDrawable(iconId));

        setRowValue(row, sphere.lookupName(sphereName));

        return row;
    }

    @Override
    protected Tag.Activity getTrackingTag() {
        return AliasPresentationTags.settings;
    }

    /**
     * Shows the progress dialog created in onCreate; the accessibility hint is spoken the first
     * time only.
     */
    @Override
    public void onDeleteStart() {
        progressDialog.show();
        if (!hintShown) {
            announceResForAccessibility(StringResourceIds.progressMessage);
            hintShown = true;
        }
    }

    /**
     * Request code 1 returns from the write-settings page: if writing is now allowed, the chain
     * moves on to storage and then the picker; if not, nothing happens. Code 0 is the picker: a
     * chosen URI is saved to AliasManager's state, while null data or a missing URI keeps the old
     * ringtone.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1 && Settings.System.canWrite(this)) {
            if (ensureStoragePermission()) {
                openRingtonePicker();
            }
        } else if (requestCode == 0) {
            if (data != null) {
                Uri uri = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
                if (uri != null) {
                    aliasManager.getAliasState().setRingtoneUri(uri);
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the soft keyboard hidden when the screen opens, even though the rename dialogs
        // take text input.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        setContentView(LayoutIds2.aliasSettingsLayout);

        showTitleResWithAction(StringResourceIds.settingsTitle, this::onBackPressed);

        aliasProvider = AliasProvider.getInstance(this);
        aliasManager = AliasManager.getInstance();
        sphere = SphereManager.getInstance();

        TextView phone = findViewById(ViewIds.userNumberText);

        // The alias number and enabled flag read here decide what the rest of the screen shows.
        AliasContext aliasContext = aliasProvider.getAliasContext();

        contactId = aliasContext.getAliasNumber();
        boolean isEnabled = aliasContext.isEnabled();
        String userPhoneNumber = MccContactIdFactory.getInstance(this).getDisplayNumber(contactId, true);
        phone.setText(userPhoneNumber);
        phone.setContentDescription(getString(StringResourceIds.userNumberDescription, userPhoneNumber));

        panel = findViewById(ViewIds.ringtonePanel);
        if (isEnabled) {
            panel.setOnClickListener(view -> onRingtoneClick());
            ringtoneTitle = findViewById(ViewIds.ringtoneTitle);
        } else {
            panel.setVisibility(View.GONE);
        }

        // The switch row appears only when the alias is enabled and AliasManager allows it for
        // this context. Tapping anywhere on the row flips the switch, which fires checkedListener
        // as a direct tap would. The initial state comes from whether the alias sphere is cached,
        // and it is set before the listener is attached, so it does not fire the listener.
        if (isEnabled && aliasManager.isAllowedByCallback(this)) {
            Switch enableSwitch = findViewById(ViewIds.aliasSwitch);
            findViewById(ViewIds.aliasSwitchRow)
                    .setOnClickListener(
                            v -> {
                                boolean newSwitchState = !enableSwitch.isChecked();
                                enableSwitch.setChecked(newSwitchState);
                            });
            enableSwitch.setChecked(sphere.getSphereByName("alias").isCached());
            enableSwitch.setOnCheckedChangeListener(checkedListener);
        } else {
            findViewById(ViewIds.aliasSwitchRow).setVisibility(View.GONE);
        }

        if (isEnabled) {
            findViewById(ViewIds.redirectInfoRow).setOnClickListener(view -> openRedirectInfo());
        } else {
            findViewById(ViewIds.redirectInfoRow).setVisibility(View.GONE);
        }

        if (!isEnabled) {
            findViewById(ViewIds.aliasOnlySection).setVisibility(View.GONE);
        }

        // Cancelling the progress dialog dismisses it, cancels the deletion and closes the screen.
        progressDialog =
                createProgressDialog(
                        (DialogInterface dialog) -> {
                            dismissProgressDialog();
                            cancelSyncTask();
                            finish();
                        });

        findViewById(ViewIds.deleteButton).setOnClickListener(v -> onDeleteClick());

        announceResForAccessibility(StringResourceIds.settingsMessage);


        // Both line rows are bound and made editable the same way, with their arrows hidden.
        View namerow1 = bindRow(ViewIds.defaultLineRow, LayoutIds.defaultLineIcon, StringResourceIds.defaultLineLabel, "default");
        setupEditableRow(namerow1, "default", StringResourceIds.defaultLineDialogTitle, AliasEventTags.labelFirstChanged);
        View arrow = namerow1.findViewById(ViewIds.rowArrow);
        arrow.setVisibility(View.GONE);


        View namerow2 = bindRow(ViewIds.aliasLineRow, LayoutIds.aliasLineIcon, StringResourceIds.aliasLineLabel, "alias");
        setupEditableRow(namerow2, "alias", StringResourceIds.aliasLineDialogTitle, AliasEventTags.labelSecondChanged);
        arrow = namerow2.findViewById(ViewIds.rowArrow);
        arrow.setVisibility(View.GONE);

        findViewById(ViewIds.helpRow).setOnClickListener(view -> openHelpUrl());

        findViewById(ViewIds.disableRow).setOnClickListener(view -> showDisableDialog());
    }

    /**
     * Builds the non-cancelable progress dialog with its own layout and style, attaches the given
     * cancel listener and makes this activity its owner.
     */
    private Dialog2 createProgressDialog(DialogInterface.OnCancelListener listener) {
        DialogBuilder builder = new DialogBuilder(this, LayoutIds2.progressDialogLayout, StyleResourceIds.progressDialogStyle);
        builder.setCancelable(false);
        builder.setMessage(getString(StringResourceIds.progressMessage));
        Dialog2 d = builder.create();
        d.setOwnerActivity(this);
        d.setOnCancelListener(listener);
        return d;
    }

    /**
     * Field initializers run at construction, so this listener exists before onCreate attaches it.
     * Turning the switch on while the sphere is dirty shows a blocking message and forces the
     * switch back off. That setChecked(false) fires the listener again with false, which reaches
     * the else branch and calls setAliasEnabled(false); any other change goes straight to
     * setAliasEnabled.
     */
    private final CompoundButton.OnCheckedChangeListener checkedListener = (compoundButton, isChecked) -> {
        if (sphere.isDirty() && isChecked) {
            DialogBuilder builder = new DialogBuilder(this);
            builder.setCancelable(true);
            builder.setMessage(StringResourceIds.aliasSwitchBlockedMessage);
            builder.setPositiveButton(StringResourceIds.aliasSwitchBlockedButton, null);
            Dialog2 dialog = builder.create();
            dialog.show();
            compoundButton.setChecked(false);
        } else {

            AliasManager.getInstance().setAliasEnabled(isChecked);
        }
    };


    @Override
    protected void onDestroy() {
        // Dismissing here keeps the progress dialog's window from outliving the activity.
        super.onDestroy();
        dismissProgressDialog();
    }

    @Override
    public void onRequestPermissionsResult(
            int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Code 2 is the storage request from ensureStoragePermission. The picker opens only if
        // storage was granted and writing settings is still allowed; otherwise the chain stops
        // silently.
        if (requestCode == 2) {
            if (PermissionUtils.hasStoragePermissions(this)) {
                if (Settings.System.canWrite(this)) {
                    openRingtonePicker();
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Every resume closes the screen when the alias context is gone.
        AliasContext aliasContext = aliasProvider.getAliasContext();
        if (aliasContext == null) {
            finish();
            return;
        }

        if (aliasContext.isEnabled()) {
            // The ringtone display is refreshed on every resume, and only for an enabled alias.
            updateRingtoneDisplay();
        }

        /* Look for a manage incoming calls triggering message */
        Intent intent = getIntent();
        if (intent.hasExtra(ALIAS_MANAGE_INCOMING_CALLS)) {
            // The extra is removed before opening redirect info, so later resumes with this same
            // intent do not open it again.
            intent.removeExtra(ALIAS_MANAGE_INCOMING_CALLS);
            AliasRedirectInfoActivity.start(this);
        }
    }

    private static final String ALIAS_MANAGE_INCOMING_CALLS = "alias_manage_incoming_calls";

    /**
     * isCallback adds the extra that makes onResume forward to redirect info once.
     */
    public static void startSettings(Context context, boolean isCallback) {
        Intent intent = new Intent(context, AliasSettingsActivity.class);
        if (isCallback) {
            intent.putExtra(ALIAS_MANAGE_INCOMING_CALLS, true);
        }
        context.startActivity(intent);
    }

    /**
     * After a server deletion, unless the screen is going away, it clears the alias context and
     * marks the step as deleted by the user. It then records the event, swaps settings for
     * landline entry and empties the alias sphere list.
     */
    @Override
    public void onAliasDeleted(ContactId contactId) {
        if (dismissAndCheckFinished())
            return;

        aliasManager.clearContext(true);
        aliasProvider.setSubscriptionStep(AliasSubscriptionStep.DELETED_BY_USER);

        Analytics.getInstance().trackEvent(this, AliasEventTags.deleted);
        goToEnterLandline();

        NotFavoritesDbHelper.getInstance(this).clearSphere("alias");
    }

    /**
     * Deletion carries no reason, so the unknown reason code is reported. 403 resets to the
     * user-number step and 404 to deleted-by-network, both closing the screen; any other status is
     * shown in an error dialog, e.g. 500 fills the delete error text with 500.
     */
    @Override
    public void onDeleteError(ContactId contactId, int status) {
        if (dismissAndCheckFinished())
            return;

        String s = "onDeleteAliasError: statusCode=" + status;
        AliasErrorReporter.report(this, AliasErrorTags.serverDeleteError, status, ReasonCode.UNKNOWN_REASON.getCode());
        switch (status) {
            case 403:
                aliasManager.resetSubscription(AliasSubscriptionStep.USER_NUMBER, status);
                finish();
                break;

            case 404:
                aliasManager.resetSubscription(AliasSubscriptionStep.DELETED_BY_NETWORK, status);
                finish();
                break;

            default:
                AliasErrorDialog.show(this, getString(StringResourceIds.deleteErrorWithCode, status));
                break;
        }

    }
}
