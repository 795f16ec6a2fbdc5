/*
 * Backs the recent-calls list. It turns a call log cursor into grouped rows, binds each row in a
 * background task, and handles clicks, long-press selection and multi-row deletion. State is
 * shared across methods in three id lists. selectedRowIds holds one id per selected row and
 * selectedCallIds holds every call id grouped under those rows. pendingDeleteIds holds calls that
 * are hidden from the list and waiting for deleteSelectedCallLogs. refresh moves the selection
 * into the pending list and rebuilds the cursor without those rows. reset and onCallLogCleared
 * empty all three lists.
 */
package com.orange.phone.calllog;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.CallLog;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.widget.PopupMenu;
import androidx.recyclerview.widget.RecyclerView;

import com.android.contacts.common.util.UriUtils;

import com.orange.labs.dialler.R;
import com.orange.phone.DialtactsActivity;
import com.orange.phone.actionbar.ActionBarController;
import com.orange.phone.actionbar.ActionBarHost;
import com.orange.phone.actionbar.DeleteModeListener;
import com.orange.phone.analytics.Analytics;
import com.orange.phone.analytics.CoreTag;
import com.orange.phone.avatar.ContactAvatar;
import com.orange.phone.calllog2.ExternalProfileExtras;
import com.orange.phone.contact.ContactInfo;
import com.orange.phone.contact.contactcard.ContactCardActivity;
import com.orange.phone.contactcache.CacheListener;
import com.orange.phone.contactcache.ContactInfoCache;
import com.orange.phone.dialog.Dialog2;
import com.orange.phone.emergency.EmergencyDialogs;
import com.orange.phone.list.ActionBarProvider;
import com.orange.phone.multiservice.NumberInfoManager;
import com.orange.phone.sphere.SphereManager;
import com.orange.phone.sphere.analytics.SphereBundles;
import com.orange.phone.util.AppHelper;
import com.orange.phone.util.CallCallback;
import com.orange.phone.util.ContactPhoneUtils;
import com.orange.phone.util.InitiateCallUtil;
import com.orange.phone.util.PermissionUtils;
import com.orange.phone.util.SphereRegistrar;
import com.orange.phone.voicemail.CallLogEntryBuilder;
import com.orange.phone.widget.snackbar.SnackbarManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CallLogAdapter extends GroupedCursorAdapter implements CallLogListener {
    final Context context;
    /**
     * Starts true, so isListEmpty reports false until setPaused(false) is called.
     */
    private boolean paused = true;
    private final CallLogGrouper cursorDelegate;
    private final CallLogLoaderListener listener;
    final CallLogQuery contactInfoLoader;
    final CallLogFragment callLogView;
    private final CallLogRowDescriber viewBinder;
    Dialog2 dialog;
    private boolean showActions = true;

    @SuppressLint({"UseSparseArrays"})
    private final HashMap positions = new HashMap();

    private final SphereManager sphereManager;
    List selectedRowIds = new ArrayList();
    List selectedCallIds = new ArrayList();
    final List pendingDeleteIds = new ArrayList();

    private ContactInfoCache contactInfoManager;

    private boolean contactsPermissionGranted;

    private boolean showHint = true;
    private final DeleteModeListener actionModeCallback = new CallLogActionListener(this);

    /**
     * Stable ids are enabled before any binding. The contact cache calls notifyDataSetChanged
     * whenever its lookups change. Without contacts permission the cache never starts lookups
     * until onPermissionsUpdated grants it.
     */
    CallLogAdapter(Context context, CallLogLoaderListener listener, CallLogQuery contactInfoLoader, CallLogFragment callLogView) {
        setHasStableIds(true);
        this.context = context;
        this.listener = listener;
        this.contactInfoLoader = contactInfoLoader;
        this.callLogView = callLogView;
        CacheListener changeListener = this::notifyDataSetChanged;
        this.sphereManager = SphereManager.getInstance();
        this.contactInfoManager = new ContactInfoCache(contactInfoLoader, changeListener);
        if (!PermissionUtils.hasContactsPermissions(context)) {
            this.contactInfoManager.disableRequestProcessing();
            this.contactsPermissionGranted = false;
        } else {
            this.contactsPermissionGranted = true;
        }
        Resources resources = context.getResources();
        NumberInfoManager.getInstance(context);
        CallLogEntryBinder voicemailPlayer = new CallLogEntryBinder(context, resources);
        this.viewBinder = new CallLogRowDescriber(voicemailPlayer, resources);
        this.cursorDelegate = new CallLogGrouper(this);
    }

    /**
     * Emergency rows ask for confirmation first and call only from the dialog's callback.
     * Voicemail rows dial with the default account and a null number. All other rows call at once.
     * In every case the analytics event is recorded and the view is marked.
     */
    private void handleCallClick(View v) {
        VoicemailRowBase row = (VoicemailRowBase) v.getTag();
        VoicemailInfo youmailEntry = row.getEntry();
        if (youmailEntry.isEmergency) {
            dialog = EmergencyDialogs.showEmergencyDialog(context, youmailEntry.number.toString(), () -> showCallDetails(row));
        } else if (youmailEntry.isVoicemail) {
            InitiateCallUtil.callWithDefaultAccount(context, null);
        } else {
            showCallDetails(row);
        }
        placeCall(context, youmailEntry);
        callLogView.markIfUnlocked(true);
    }

    /**
     * Example: 0 gives the today label, 1 gives yesterday, and -1 or any other value gives the
     * older label.
     */
    private CharSequence getCategoryLabel(int dateCategory) {
        if (dateCategory == 0) {
            return context.getResources().getString(R.string.recents_today_category);
        }
        if (dateCategory == 1) {
            return context.getResources().getString(R.string.recents_yesterday_category);
        }
        return context.getResources().getString(R.string.recents_older_category);
    }

    /**
     * Sets the title to the current selection count, which may be zero, and redraws so rows pick
     * up the delete-mode state.
     */
    void enterDeleteMode() {
        ActionBarHost actionBar = ((DialtactsActivity) this.context).getActionBarHost();
        actionBar.setEventListener(actionModeCallback);
        actionBar.setTitle(selectedRowIds.size());
        notifyDataSetChanged();
    }

    private CallCallback createCallback() {
        return new CallLogCallCallback(this);
    }

    /**
     * A paused adapter never counts as empty. Otherwise the list is empty when it has no items, or
     * when the selection count equals the item count (every row selected for deletion).
     */
    public boolean isListEmpty() {
        return !paused && (getItemCount() == 0 || getItemCount() == selectedRowIds.size());
    }

    private void updateEmptyView() {
        if (isListEmpty()) {
            // 0 and 8 are View.VISIBLE and View.GONE.
            callLogView.setEmptyVisibility(0);
        } else {
            callLogView.setEmptyVisibility(8);
        }
    }

    void setPaused(boolean isPaused) {
        this.paused = isPaused;
    }

    /**
     * There are three cases. With contacts permission and a dialable number, the cache is asked
     * and given the info stored in the call log row as a fallback. Without permission, the loader
     * resolves it directly. With permission but a number that is not dialable, ContactInfo.EMPTY
     * is returned.
     */
    ContactInfo getContactInfo(Cursor cursor) {
        String number = cursor.getString(1);
        int presentation = cursor.getInt(16);
        String name = cursor.getString(5);
        ContactInfo localCallLogLookupResult = null;
        if (contactsPermissionGranted) {
            localCallLogLookupResult = this.contactInfoLoader.getContactInfoFromCallLog(cursor);
        }
        if (contactsPermissionGranted && ContactPhoneUtils.isDialableNumber(number, presentation)) {
            return this.contactInfoManager.getContactInfo(number, name, localCallLogLookupResult);
        } else if (!contactsPermissionGranted) {
            return this.contactInfoLoader.getContactInfo(number, name);
        } else {
            return ContactInfo.EMPTY;
        }
    }

    void disableRequestProcessingForTest() {
        contactInfoManager.disableRequestProcessing();
    }

    void onRowClick(View v) {
        onItemClick(v);
    }

    @Override
    protected void onDataChanged() {
        listener.reloadCursor();
    }

    /**
     * Drops every selection and pending deletion, then closes the action bar because the selection
     * is now empty.
     */
    void reset() {
        pendingDeleteIds.clear();
        selectedRowIds.clear();
        selectedCallIds.clear();
        updateActionBar();
        updateEmptyView();
    }

    void injectContactInfoForTest(String number, String countryIso, ContactInfo contactInfo) {
        contactInfoManager.injectContactInfoForTest(number, countryIso, contactInfo);
    }

    /**
     * Moves the selected calls into the pending list before rebuilding, so those rows drop out of
     * the new cursor. Every column is copied as a string.
     */
    void refresh() {
        pendingDeleteIds.addAll(selectedCallIds);
        selectedCallIds.clear();
        Cursor oldCursor = getCursor();
        if (oldCursor != null) {
            // rebuild the cursor without the rows waiting for deletion
            oldCursor.moveToPosition(-1);
            String[] columnNames = oldCursor.getColumnNames();
            MatrixCursor newCursor = new MatrixCursor(columnNames, 1);
            while (oldCursor.moveToNext()) {
                long rowId = oldCursor.getLong(0);
                if (!pendingDeleteIds.contains(rowId)) {
                    MatrixCursor.RowBuilder newRow = newCursor.newRow();
                    for (int i = 0; i < columnNames.length; i++) {
                        newRow.add(oldCursor.getString(i));
                    }
                } else {
                    onRowSkipped(oldCursor);
                }
            }
            swapCursor(newCursor);
        }
        // A non-empty pending list shows the snackbar with the number of calls waiting for
        // deletion.
        if (!pendingDeleteIds.isEmpty()) {
            updateActionBarCount();
            if (showHint) {
                showHint = false;
            }
        }
        // The selected rows are now pending, so the selection is emptied and the action bar
        // closes.
        selectedRowIds.clear();
        updateActionBar();
        updateEmptyView();
        notifyDataSetChanged();
    }

    public void deleteSelectedCallLogs() {
        if (!pendingDeleteIds.isEmpty()) {
            // The task receives a copy, so later changes to pendingDeleteIds do not reach it.
            ArrayList calllogIds = new ArrayList(pendingDeleteIds);
            String message = "Really delete call logs " + calllogIds.size();
            new DeleteCallLogTask(this, calllogIds).execute(new Void[0]);
        }
    }

    void dismissDialog() {
        AlertDialog alertDialog = dialog;
        if (alertDialog != null) {
            alertDialog.dismiss();
        }
    }

    void onResume() {
        enterDeleteMode();
        showHint = true;
    }

    /**
     * Collects column 0 from the cursor returned for each adapter position. Positions with a null
     * cursor are skipped, so the list can be shorter than the item count.
     */
    List getSelectedIds() {
        int selectedCount = getItemCount();
        List ids = new ArrayList(selectedCount);
        for (int i = 0; i < selectedCount; i++) {
            Cursor cursor = (Cursor) getItem(i);
            if (cursor != null) {
                ids.add(Long.valueOf(cursor.getLong(0)));
            }
        }
        return ids;
    }

    /**
     * Returns the ids of all call log entries that match the current sphere filter, excluding type
     * 4 (CallLog.Calls.VOICEMAIL_TYPE). The filter string is prepended to the clause as-is.
     * Without READ_CALL_LOG, with a null cursor, or when the query throws a RuntimeException, the
     * result is an empty list.
     */
    List queryCallLogIds() {
        if (PermissionUtils.hasPermission(context, "android.permission.READ_CALL_LOG")) {
            ContentResolver contentResolver = context.getContentResolver();
            String queryWhere = this.sphereManager.getFilter() + "type<>4";
            try {
                Cursor cursor = contentResolver.query(CallLog.Calls.CONTENT_URI, new String[]{"_id"}, queryWhere, null, null);
                if (cursor != null) {
                    try {
                        List ids = new ArrayList(cursor.getCount());
                        while (cursor.moveToNext()) {
                            ids.add(Long.valueOf(cursor.getLong(0)));
                        }
                        cursor.close();
                        return ids;
                    } catch (Throwable th) {
                        if (cursor != null) {
                            try {
                                cursor.close();
                            } catch (Throwable closeError) {
                                th.addSuppressed(closeError);
                            }
                        }
                        throw th;
                    }
                }
                if (cursor != null) {
                    cursor.close();
                }
            } catch (RuntimeException e) {
                // the call log could not be read; an empty list is returned
            }
        }
        return new ArrayList();
    }

    void onPause() {
        contactInfoManager.stopRequestProcessing();
    }

    /**
     * True while any row is selected, or while the host action bar is already in DELETE mode (for
     * example after onResume with nothing selected).
     */
    public boolean isInDeleteMode() {
        return !selectedRowIds.isEmpty() ||
                ((DialtactsActivity) this.context).getActionBarHost().getMode() == ActionBarController.Mode.DELETE;
    }

    void onDestroy() {
        contactInfoManager.invalidate();
    }

    void updateActionBarCount() {
        ((DialtactsActivity)this.context).showRecentsDeletedSnackbar(this, pendingDeleteIds.size());
    }

    /**
     * Only enables lookups. A permission that is revoked later is not handled here.
     */
    void onPermissionsUpdated() {
        if (PermissionUtils.hasPermission(context, "android.permission.READ_CONTACTS")) {
            contactsPermissionGranted = true;
            contactInfoManager.startRequestProcessing();
        }
    }

    /**
     * With one or more rows selected, the action bar shows the delete listener and the count. With
     * none, it closes. The full redraw updates every row's selection look and call-button
     * clickability.
     */
    void updateActionBar() {
        ActionBarHost actionBar2 = ((DialtactsActivity) this.context).getActionBarHost();
        if (selectedRowIds.size() > 0) {
            actionBar2.setEventListener(actionModeCallback);
            actionBar2.setTitle(selectedRowIds.size());
        } else {
            actionBar2.close();
        }
        notifyDataSetChanged();
    }

    /**
     * The header is shown only when this row's cached date category differs from the nearest
     * earlier row that is not pending deletion. Example: previous row 0 and this row 1 show
     * "yesterday"; both 0 show no header. The first row compares against -1, so it gets a header
     * only when its category is cached.
     */
    private void bindCallLog(RecyclerView.ViewHolder holder, int i) {
        Cursor cursor = (Cursor) getItem(i);
        if (cursor == null) {
            return;
        }
        int callLogGroupSize = getSpan(i);
        VoicemailRowBase mRow = (VoicemailRowBase) holder;
        mRow.rowId = cursor.getLong(0);
        mRow.callIds = getRowIds(cursor, callLogGroupSize);
        int dateC = getPreviousPosition(cursor);
        int dateIndex = getCachedPosition(mRow.rowId);
        if (dateIndex == dateC || this.pendingDeleteIds.contains(mRow.rowId)) {
            mRow.dayGroupHeaderText = null;
        } else {
            mRow.dayGroupHeaderText = getCategoryLabel(dateIndex);
        }
        if (TextUtils.isEmpty(mRow.dayGroupHeaderText)) {
            mRow.dayGroupHeader.setVisibility(8);
        } else {
            mRow.dayGroupHeader.setVisibility(0);
            mRow.dayGroupHeader.setText(mRow.dayGroupHeaderText);
        }
        VoicemailInfo entry = CallLogEntryBuilder.buildCallLogEntry(context, getContactInfo(cursor), cursor, callLogGroupSize);
        // Holders are recycled, so a task from an earlier binding of this holder is cancelled
        // before the new one starts.
        if (mRow.bindTask != null) {
            mRow.bindTask.cancel(true);
        }
        mRow.bindTask = new VoicemailUpdateTask(this, new WeakReference<>(this.context), entry, mRow).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Walks backwards past rows that are pending deletion and returns the cached category of the
     * first remaining row, or -1 if none exists. The cursor is put back at its original position
     * because the caller keeps reading it.
     */
    private int getPreviousPosition(Cursor cursor) {
        int currentPosition = cursor.getPosition();
        int dateCategory = -1;
        boolean hasPrevious = false;
        while (cursor.moveToPrevious() && !hasPrevious) {
            long rowId = cursor.getLong(0);
            if (!pendingDeleteIds.contains(rowId)) {
                hasPrevious = true;
                dateCategory = getCachedPosition(rowId);
            }
        }
        cursor.moveToPosition(currentPosition);
        return dateCategory;
    }

    /**
     * Ignored while a snackbar is showing. A row and all of its grouped call ids are added or
     * removed together.
     */
    private void toggleSelection(View v) {
        if (SnackbarManager.isShowing()) {
            return;
        }
        VoicemailRowBase mVoicemailRowBase = (VoicemailRowBase) v.getTag();
        if (selectedRowIds.contains(mVoicemailRowBase.rowId)) {
            // Long.valueOf forces List.remove(Object); a bare long would pick remove(int index).
            selectedRowIds.remove(Long.valueOf(mVoicemailRowBase.rowId));
            for (long remove : mVoicemailRowBase.callIds) {
                selectedCallIds.remove(Long.valueOf(remove));
            }
        } else {
            selectedRowIds.add(Long.valueOf(mVoicemailRowBase.rowId));
            for (long add : mVoicemailRowBase.callIds) {
                selectedCallIds.add(Long.valueOf(add));
            }
        }
        updateRowVisibility(mVoicemailRowBase);
        updateActionBar();
    }

    /**
     * Restores the saved row ids into both selection lists and hides the call buttons. Nothing
     * happens unless the delete-mode flag was saved and the array is non-empty.
     */
    public void onRestoreState(Bundle savedInstanceState) {
        if (savedInstanceState != null &&
                savedInstanceState.getBoolean("IS_IN_DELETE_MODE", false)) {
            long[] previouslySelectedRows = savedInstanceState.getLongArray("SELECTED_IDS_LIST");
            if (previouslySelectedRows != null) {
                if (previouslySelectedRows.length > 0) {
                    for (long add : previouslySelectedRows) {
                        selectedRowIds.add(add);
                        selectedCallIds.add(add);
                    }
                    showActions = false;
                    updateActionBar();
                }
            }
        }
    }

    public void onCallLogCleared() {
        pendingDeleteIds.clear();
        selectedRowIds.clear();
        selectedCallIds.clear();
        updateActionBar();
        listener.reloadCursor();
    }

    /**
     * The flag is saved whenever delete mode is active, but the id array only when something is
     * selected; onRestoreState needs both.
     */
    public void onSaveState(Bundle outState) {
        if (isInDeleteMode()) {
            outState.putBoolean("IS_IN_DELETE_MODE", true);
            if (!selectedRowIds.isEmpty()) {
                long[] selectedIds = new long[selectedRowIds.size()];
                for (int i = 0; i < selectedRowIds.size(); i++) {
                    selectedIds[i] = (Long) selectedRowIds.get(i);
                }
                outState.putLongArray("SELECTED_IDS_LIST", selectedIds);
            }
        }
    }

    void onCallIconClick(View v) {
        handleCallClick(v);
    }

    /**
     * The grouper was built around this adapter and recomputes groups for every new cursor.
     */
    @Override
    protected void bindCursor(Cursor cursor) {
        cursorDelegate.updateGroups(cursor);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup group, int i) {
        return createViewHolder(group);
    }

    private RecyclerView.ViewHolder createViewHolder(ViewGroup container) {
        View view = LayoutInflater.from(context).inflate(R.layout.call_log_list_item, container, false);
        VoicemailRowBase holder = new VoicemailRowBase(this.context, view);
        holder.rootView.setTag(holder);
        // Clearing the delegate removes any custom accessibility handling on the recycled root
        // view.
        holder.rootView.setAccessibilityDelegate(null);
        holder.primaryActionView.setTag(holder);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
        bindCallLog(holder, i);
    }

    void setShowActions(boolean showActions) {
        this.showActions = showActions;
        notifyDataSetChanged();
    }

    /**
     * Places the call from the dialer with the accounts of the current sphere; the callback is a
     * CallLogCallCallback bound to this adapter.
     */
    void showCallDetails(VoicemailRowBase row) {
        InitiateCallUtil.placeCallFromDialer(context, row.getNumber(), false, SphereManager.getInstance().getCurrentSphere().getAccounts(), createCallback());
    }

    /**
     * Only records analytics and places no call. It is skipped for automated monkey runs.
     * Directory entries add the external profile extras to the event.
     */
    private void placeCall(Context context, VoicemailInfo voicemailEntry) {
        if (!ActivityManager.isUserAMonkey()) {
            Bundle extra = new Bundle();
            SphereBundles.putCurrentSphere(extra);
            if (voicemailEntry.isFromDirectory()) {
                ExternalProfileExtras.addExchangeExtras(context, voicemailEntry.profileInfo.getContactUri(), extra);
            }
            Analytics.getInstance().trackEvent(context, CoreTag.Event.CALL_FROM_HISTORY, extra);
        }
    }

    @SuppressLint({"RestrictedApi"})
    void bindRow(VoicemailInfo info, VoicemailRowBase rowVm, WeakReference contextWref) {
        if (info != null && rowVm.bindEntry(info)) {
            String displayNumber = null;
            CharSequence sequenceNumber = info.getName();
            String str = sequenceNumber == null ? null : info.getName().toString();
            if (!TextUtils.isEmpty(info.formattedNumber)) {
                displayNumber = info.formattedNumber.toString();
            }
            boolean isSpecial = false;
            // Presentation 2 (restricted) or a voicemail whose first call type is 4 (voicemail)
            // gets the special avatar.
            if (info.numberPresentation == 2) {
                isSpecial = true;
            } else if (info.isVoicemail && info.callTypes[0] == 4) {
                isSpecial = true;
            }
            Context context = (Context) contextWref.get();
            if (context != null) {
                ContactAvatar avatar = ContactAvatar.create(context, false,  null, null, info.isEmergency, info.isVoicemail, info.reverseDirectoryInfo, isSpecial, str, displayNumber, true, info.spamStatus, info.premiumInfo, info.isFromDirectory());
                rowVm.loadPhoto(info.photoId, info.photoUri, avatar);
            }
            viewBinder.bind(rowVm, info);
            rowVm.updateDisplayNumber();
            rowVm.updateCallbackButton();
            updateRowVisibility(rowVm);
            rowVm.primaryActionView.setTag(rowVm);
            rowVm.photoBadge.setTag(rowVm);
            rowVm.callButton.setTag(rowVm);
            // Long-press on the row or the photo badge toggles selection, with no snackbar check
            // before toggling.
            View.OnLongClickListener longClickListener = v -> {
                toggleSelection(v);
                return true;
            };
            View.OnClickListener clickListener = this::onItemClick;
            View.OnClickListener callIconListener = this::onCallIconClick;
            View.OnClickListener rowClickListener = this::onRowClick;
            rowVm.primaryActionView.setOnLongClickListener(longClickListener);
            rowVm.photoBadge.setOnLongClickListener(longClickListener);
            rowVm.primaryActionView.setOnClickListener(clickListener);
            rowVm.photoBadge.setOnClickListener(rowClickListener);
            rowVm.callButton.setOnClickListener(callIconListener);
            // Without a display number the call button gets no account menu. Outside delete mode
            // it is clickable; inside delete mode it is not.
            if (context != null && displayNumber != null) {
                rowVm.callButton.setClickable(((ActionBarProvider) context).
                        getActionBarHost().
                        getMode() != ActionBarController.Mode.DELETE);
                String menuNumber = displayNumber;
                // long press on the call button offers the accounts to call from
                View.OnLongClickListener menuPopupLongClickListener = v -> {
                    ContextThemeWrapper ctw = new ContextThemeWrapper(context, R.style.CallSheetPopupMenu);
                    PopupMenu mPopupMenu = new PopupMenu(ctw, rowVm.callButton);
                    SpannableString s = new SpannableString(menuNumber);
                    s.setSpan(new ForegroundColorSpan(context.getColor(R.color.cfont_08)), 0, menuNumber.length(), 0);
                    mPopupMenu.getMenu().add(s);
                    SphereRegistrar.addAccountMenuItems(context.getApplicationContext(), mPopupMenu);
                    ((MenuBuilder) mPopupMenu.getMenu()).setOptionalIconsVisible(true);
                    // The chosen item's id is passed on as the account hash used to place the
                    // call.
                    mPopupMenu.setOnMenuItemClickListener(item ->  SphereRegistrar.callAccountByHash(context, menuNumber, item.getItemId(), createCallback()));
                    mPopupMenu.show();
                    return true;
                };
                rowVm.callButton.setOnLongClickListener(menuPopupLongClickListener);
            }
            rowVm.primaryActionView.setVisibility(View.VISIBLE);
            // Hidden only; once hidden it is not made visible again here.
            if (!showActions) {
                rowVm.callButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * In delete mode a click toggles selection. Otherwise it opens the contact card and, for
     * entries whose isRead flag is false, also places a call to the row's number with its account.
     */
    void onItemClick(View v) {
        if (isInDeleteMode()) {
            onSelectClick(v);
        } else {
            VoicemailRowBase row = (VoicemailRowBase) v.getTag();
            VoicemailInfo youmailEntry = row.getEntry();
            openContact(this.context, youmailEntry);
            if (!youmailEntry.isRead) {
                callLogView.placeCall(row.getNumber(), youmailEntry.phoneAccountHandle);
            }
        }
    }

    /**
     * Pending rows are collapsed entirely. Selected rows swap the photo badge for the selected
     * image, and backgrounds change only while a selection exists.
     */
    private void updateRowVisibility(VoicemailRowBase rowVm) {
        if (pendingDeleteIds.contains(rowVm.rowId)) {
            rowVm.rootView.setVisibility(8);
            return;
        }
        rowVm.rootView.setVisibility(0);
        if (selectedRowIds.contains(rowVm.rowId)) {
            rowVm.photoBadge.setVisibility(8);
            rowVm.selectedImage.setVisibility(0);
            if (selectedRowIds.size() > 0) {
                rowVm.primaryActionView.setBackground(context.getDrawable(R.drawable.od_ripple_call_layout));
            }
        } else {
            rowVm.photoBadge.setVisibility(0);
            rowVm.selectedImage.setVisibility(8);
            if (selectedRowIds.size() > 0) {
                rowVm.primaryActionView.setBackground(context.getDrawable(R.drawable.masked_ripple));
            }
        }
    }

    void onRowSkipped(Cursor cursor) {
    }

    /**
     * The snackbar check is repeated in toggleSelection, so a click during the snackbar does
     * nothing.
     */
    void onSelectClick(View v) {
        if (SnackbarManager.isShowing()) {
            return;
        }
        toggleSelection(v);
    }

    /**
     * Primary entries open the enterprise card. With a photo URI, a directory entry uses its
     * external profile, an encoded contact URI uses the account name, and a plain URI opens that
     * contact. An encoded URI without an account name opens nothing. Without a photo URI, the
     * number is used if present.
     */
    void openContact(Context context, VoicemailInfo row) {
        ContactInfo info = row.contactInfo;
        if (info.primary) {
            ContactCardActivity.openContactCardForEnterpriseNumber(context,
                    info.getName(),
                    info.photoUri,
                    info.dataId,
                    info.contactUri,
                    info.rawId);
            return;
        }
        Uri photoUri = info.photoUri;
        if (photoUri != null) {
            boolean isSpecialUri = UriUtils.isEncodedContactUri(photoUri);
            if (row.isFromDirectory() && AppHelper.hasNonZeroDirectory(row.contactInfo.photoUri)) {
                ContactCardActivity.openContactCardFromExternalProfile(context, row.profileInfo.getContactUri(), row.contactInfo.phoneNumber);
            } else if (isSpecialUri && !TextUtils.isEmpty(row.contactInfo.accountName)) {
                ContactCardActivity.openContactCardForNumber(context, row.contactInfo.accountName);
            } else if (!isSpecialUri) {
                ContactCardActivity.openContactCard(context, row.contactInfo.photoUri);
            }
        } else if (!TextUtils.isEmpty(info.phoneNumber)) {
            ContactCardActivity.openContactCardForNumber(context, row.contactInfo.phoneNumber);
        }
    }

    /**
     * Returns -1 for rows whose category was never reported.
     */
    private int getCachedPosition(long rowId) {
        if (this.positions.containsKey(rowId)) {
            return (Integer) this.positions.get(rowId);
        }
        return -1;
    }

    @Override
    public void onRangeChanged(int i, int i2, boolean z) {
        super.addGroup(i, i2, z);
    }

    @Override
    public void onTimeChanged(long rowId, int dateCategory) {
        // The first category reported for a row wins; later reports are ignored until onDismissed
        // clears the map.
        if (!this.positions.containsKey(rowId)) {
            this.positions.put(rowId, dateCategory);
        }
    }

    @Override
    public void onDismissed() {
        this.positions.clear();
    }

    /**
     * Reads column 0 from group_size consecutive rows starting at the current position. This
     * relies on the rows of a group being adjacent in the cursor. The position is restored
     * afterwards.
     */
    private long[] getRowIds(Cursor cursor, int group_size) {
        int i;
        int currentPosition = cursor.getPosition();
        long[] callIds = new long[group_size];
        for (i = 0; i < group_size; i++) {
            callIds[i] = cursor.getLong(0);
            cursor.moveToNext();
        }
        cursor.moveToPosition(currentPosition);
        return callIds;
    }
}
