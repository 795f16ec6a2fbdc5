package com.orange.phone.calllog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.KeyguardManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.telecom.PhoneAccountHandle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import lib.contacts.common.util.CountryIsoUtil;


import com.orange.labs.dialler.R;
import com.orange.phone.ActiveCallHeaderFragment;
import com.orange.phone.BannerHelper;
import com.orange.phone.BannerManager;
import com.orange.phone.firstuse.FirstUseActivity;
import com.orange.phone.list.ListsFragment;
import com.orange.phone.multiservice.ChangeListener;
import com.orange.phone.multiservice.NumberInfoManager;
import com.orange.phone.settings.PrefChangeCallback;
import com.orange.phone.settings.UserSettingsManager;
import com.orange.phone.sphere.SphereManager;
import com.orange.phone.util.PermissionUtils;
import com.orange.phone.widget.EmptyContentView;
import com.orange.phone.widget.snackbar.SnackbarManager;

import java.util.Map;

/**
 * Displays a list of call log entries. To filter for a particular kind of call
 * (all, missed or voicemails), specify it in the constructor.
 */
public class CallLogFragment extends Fragment implements CallLogDataListener, CallLogSelectionListener, CallLogLoaderListener {

    /**
     * Listener to changes in call logs used to notify fragment of changes so
     * that it may refresh itself as necessary.
     */
    private final ContentObserver callLogObserver = new ChangeRefreshObserver(this);
    /**
     * This is a separate observer instance so that contact changes also mark the list stale.
     */
    private final ContentObserver contactsObserver = new ChangeRefreshObserver(this);
    /**
     * Observes changes settings to update display list accordingly.
     */
    private final PrefChangeCallback settingsListener = (key, b) -> forceReload();
    /**
     * The adapter is created in onCreateView. Methods that dereference it without a check assume
     * the view exists.
     */
    CallLogAdapter adapter;
    CallLogQueryHandler presenter;
    private final ChangeListener serviceListener = new DataChangeListener(this);
    private ActiveCallHeaderFragment backToCallBanner;
    ListsFragment contentListener = null;
    /**
     * Main content view.
     */
    private RecyclerView recyclerView;
    /**
     * Fires runnables on the main thread.
     */
    protected final Handler handler = new Handler();
    /**
     * True when the cursor has been applied to the adapter.
     */
    private boolean cursorDelivered;
    /**
     * True when we attempted to start the loader.
     */
    private boolean loaderStarted;
    /**
     * True when the load-finished callback has been received.
     */
    private boolean loadFinished;
    EmptyContentView emptyView;
    /**
     * True when the list has to be queried again on the next refresh.
     */
    boolean needsRefresh = true;
    private KeyguardManager keyguardManager;
    private int filterType;
    private int logLimit;
    private boolean hasPermission = false;
    private boolean userVisible = false;

    private long dateLimit;

    public CallLogFragment() {
        // Both -1 values mean no type filter and no entry limit.
        this(-1, -1);
    }

    /**
     * Creates a call log fragment, filtering to include only call log entries
     * of the specified type.
     *
     * @param filterType Type of call to include.
     */
    @SuppressLint("ValidFragment")
    public CallLogFragment(int filterType) {
        this(filterType, -1);
    }

    /**
     * Creates a call log fragment, filtering to include only call log entries
     * of the specified type and imposing a maximum limit to the number of
     * entries shown.
     *
     * @param filterType Type of call to include.
     * @param logLimit   Limit on the number of entries to include in the list.
     */
    @SuppressLint("ValidFragment")
    CallLogFragment(int filterType, int logLimit) {
        this(filterType, logLimit, 0L);
    }

    /**
     * Creates a call log fragment, filtering to include only call log entries
     * of the specified type, imposing a limit to the number of entries shown
     * and to calls newer than a certain date.
     *
     * @param filterType Type of call to include.
     * @param logLimit   Limit on the number of entries to include in the list.
     * @param dateLimit  Limit on the age of the entries to include in the list.
     */
    @SuppressLint("ValidFragment")
    private CallLogFragment(int filterType, int logLimit, long dateLimit) {
        this.filterType = filterType;
        this.logLimit = logLimit;
        this.dateLimit = dateLimit;
    }

    public void setContentListener(ListsFragment contentListener) {
        // The first non-null listener wins. Later calls never replace it.
        if (contentListener != null && this.contentListener == null) {
            this.contentListener = contentListener;
        }
    }

    @Override
    public void onScrolled(int range) {
        if (contentListener != null) {
            contentListener.onScrolled(range);
        }
    }

    @Override
    public void onDestroy() {
        // The adapter may not exist if no view was created, for example after a first-use
        // redirect.
        if (adapter != null) {
            adapter.onPause();
            // We don't want the cursor adapter to have any more references to Cursors
            adapter.swapCursor((Cursor) null);
            adapter.onDestroy();
        }
        // Assumes the activity is still attached. The voicemail subclass guards this case before
        // delegating here.
        ContentResolver resolver = getActivity().getContentResolver();

        resolver.unregisterContentObserver(callLogObserver);
        resolver.unregisterContentObserver(contactsObserver);

        UserSettingsManager.getInstance().removeListener(settingsListener);

        super.onDestroy();
    }

    @Override
    public void onLoadFinished(Cursor loader) {

        Activity activity = getActivity();
        if (activity == null || activity.isFinishing()) {
            return;
        }

        // This is one of three flags. tryFinishLoading acts only when all three are set.
        loadFinished = true;
        tryFinishLoading();
    }

    @Override
    public void onLoaderReset(Cursor loader) {
        // Do nothing.
    }

    @Override
    public void onPause() {
        // Called without a null check, so the view and adapter must already exist when this
        // lifecycle callback runs.
        adapter.onPause();

        NumberInfoManager.getInstance(getContext()).removeListener(serviceListener);

        super.onPause();
    }

    @Override
    public void onActivityCreated(Bundle state) {
        super.onActivityCreated(state);

        Activity activity = getActivity();
        if (activity == null || activity.isFinishing()) {
            return;
        }

        // When setup or permissions are missing, the activity is finished, and nothing below it is
        // initialized: no presenter and no observers.
        if (redirectToFirstUse(activity)) {
            return;
        }

        // Saved values override the constructor arguments, so a recreated fragment restores its
        // filters.
        if (state != null) {
            filterType = state.getInt("filter_type", filterType);
            logLimit = state.getInt("log_limit", logLimit);
            dateLimit = state.getLong("date_limit", dateLimit);
        }

        ContentResolver resolver = activity.getContentResolver();

        // The sphere filter key is passed where the query handler takes a country ISO argument.
        String defaultCountryIso = getFilterKey();
        presenter = new CallLogQueryHandler(activity, this, logLimit, defaultCountryIso);

        keyguardManager = (KeyguardManager) activity.getSystemService(Context.KEYGUARD_SERVICE);

        // Register a content observer to listen for changes to the DB
        resolver.registerContentObserver(CallLog.CONTENT_URI, true, callLogObserver);
        resolver.registerContentObserver(ContactsContract.Contacts.CONTENT_URI, true, contactsObserver);
        setHasOptionsMenu(true);
        UserSettingsManager.getInstance().registerListenerForCallBlockHistory(settingsListener);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Check if the correct permission has been given to read call logs
        checkPermissionChange();
        showTabBanner();
        NumberInfoManager.getInstance(getContext()).addListener(serviceListener);
    }

    @Override
    public void reloadCursor() {
        if (presenter != null) {
            // The fetch comes first, then the subclass-specific refresh, for example voicemails
            // instead of calls.
            presenter.restartFetch(filterType, dateLimit);
            refreshAdapter();
        }
    }

    @Override
    public void onStart() {
        // Loader id 0 must match the id that tryFinishLoading destroys.
        getLoaderManager().initLoader(0, null, new CallLogLoaderCallbacks(getActivity()));
        loaderStarted = true;
        super.onStart();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        if (outState != null) {
            outState.putInt("filter_type", filterType);
            outState.putInt("log_limit", logLimit);
            outState.putLong("date_limit", dateLimit);
            if (adapter != null) {
                adapter.onSaveState(outState);
            }
        }
    }

    @Override
    public void onStop() {
        // New entries are marked as old only when tab position 1 is current, the fragment is
        // user-visible, and the device is unlocked.
        markIfUnlocked(contentListener != null && contentListener.getCurrentTabPosition() == 1 && userVisible);
        if (presenter != null) {
            refreshAdapter();
        }
        super.onStop();
    }

    @Override
    public boolean hasItems() {
        // Throws if called before an adapter exists.
        return getAdapter().getItemCount() > 0;
    }

    @Override
    public CallLogAdapter getAdapter() {
        return adapter;
    }

    void setEmptyVisibility(int visibility) {
        emptyView.setVisibility(visibility);
    }

    void markIfUnlocked(boolean userVisible) {
        // Nothing is marked while the keyguard restricts input, so new entries stay new until the
        // user unlocks.
        if ((keyguardManager != null) && !keyguardManager.inKeyguardRestrictedInputMode() && userVisible) {
            markNewAsOld();
        }
    }

    protected void refreshAdapter() {
        presenter.queryAccountCounts();
    }

    void forceReload() {
        // Setting the flag first makes refreshList query again, instead of only redrawing.
        needsRefresh = true;
        refreshList(true);
    }

    public String getFilterKey() {
        return SphereManager.getInstance().getFilter();

    }

    public void showTabBanner() {
        if (showBanner(BannerManager.Tabulation.CALL_LOG)) {
            addBackToCallBanner();
        }
    }

    public void createAdapter() {
        String defaultCountryIso = CountryIsoUtil.getCurrentCountryIso(getActivity());
        emptyView.setImage(R.drawable.ic_empty_calllog);
        adapter = new CallLogAdapter(getActivity(), this, new CallLogQuery(getActivity(), defaultCountryIso), this);
    }

    protected void markNewAsOld() {
        presenter.markAccountVoicemailAsRead();
    }

    @Override
    public void setMenuVisibility(boolean menuVisible) {
        super.setMenuVisibility(menuVisible);

        // Only an actual change in visibility is acted on. Becoming hidden marks entries as read,
        // without the tab check done in onPause.
        if (userVisible != menuVisible) {
            userVisible = menuVisible;
            if (!userVisible) {
                markIfUnlocked(true);
            } else if (isResumed()) {
                // Do a refresh.
                refreshList(false);
            }
        }
    }

    /**
     * Refresh list if necessary, but don't clear state to avoid flicker
     */
    void refreshListQuietly() {
        needsRefresh = true;
        refreshList(false);
    }

    @Override
    public boolean hasItems(Cursor newCursor) {
        FragmentActivity activity = getActivity();
        // If the activity is gone, false is returned, and the cursor is neither applied nor closed
        // here.
        if (activity == null || getActivity().isFinishing()) {
            return false;
        }

        adapter.setPaused(false);
        adapter.swapCursor(newCursor);

        getActivity().invalidateOptionsMenu();

        // A null cursor counts as empty, so the empty view is shown.
        boolean hasEntries = (newCursor != null) && (newCursor.getCount() > 0);

        recyclerView.setVisibility(hasEntries ? View.VISIBLE : View.GONE);
        setEmptyVisibility(hasEntries ? View.GONE : View.VISIBLE);
        cursorDelivered = true;
        tryFinishLoading();
        return true;
    }

    @Override
    public void exitDeleteMode() {
        adapter.deleteSelectedCallLogs();
        adapter.reset();
    }

    boolean redirectToFirstUse(Activity activity) {
        // Either missing setup or missing permissions sends the user to the first-use screen and
        // ends this activity.
        if (!PermissionUtils.isSetupComplete(activity) || !PermissionUtils.hasRequiredPermissions(activity)) {
            activity.startActivity(new Intent(activity, FirstUseActivity.class));
            activity.finish();
            return true;
        }
        return false;
    }

    @Override
    public void startDeleteMode() {
        // While a snackbar is visible, the adapter is not resumed, so the state it shows is not
        // disturbed.
        if (SnackbarManager.isShowing()) {
            return;
        }
        adapter.onResume();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.call_log_fragment, container, false);

        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        // Fixed size is safe only because the list's own bounds do not depend on its content.
        recyclerView.setHasFixedSize(true);

        // Extra bottom padding, combined with clipToPadding false, lets the last row scroll clear
        // of the floating button.
        int fabPaddingBottom = getResources().getDimensionPixelSize(R.dimen.floating_action_button_list_bottom_padding);
        recyclerView.setPaddingRelative(
                recyclerView.getPaddingStart(),
                recyclerView.getPaddingTop(),
                recyclerView.getPaddingEnd(),
                recyclerView.getPaddingBottom() + fabPaddingBottom);
        recyclerView.setClipToPadding(false);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        emptyView = (EmptyContentView) view.findViewById(R.id.empty_list_view);

        createAdapter();
        recyclerView.setAdapter(adapter);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        updateEmptyState();

        // An empty bundle is skipped, so the adapter only restores state that was actually saved.
        if ((adapter != null) && (savedInstanceState != null) && !savedInstanceState.isEmpty()) {
            adapter.onRestoreState(savedInstanceState);
        }
    }

    private void updateEmptyState() {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        //set custom text for empty screen
        emptyView.setMessage(getEmptyMessageResId());
    }

    private void refreshList(boolean clearCursor) {
        boolean needToQuery = needsRefresh;

        // Without a pending change, only a cheap redraw is requested and no query is issued.
        if (needToQuery) {

            // Clearing the cache drops cached rows, which can flicker. refreshListQuietly passes
            // false to avoid that.
            if (clearCursor) {
                adapter.onDestroy();
            }

            adapter.setPaused(true);
            reloadCursor();
            needsRefresh = false;
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    boolean showBanner(BannerManager.Tabulation tab) {
        // Returns false while the fragment is not added, because the banner needs the fragment's
        // view and activity.
        if (!isAdded()) {
            return false;
        }
        BannerHelper.showBanner(getActivity(), getLayoutInflater(), (ViewGroup) getView().findViewById(R.id.bannerId), tab);
        return true;
    }

    @Override
    public void setSelectionActive(boolean active) {
        adapter.setShowActions(active);
    }

    void placeCall(String number, PhoneAccountHandle callAccountHandle) {
        presenter.markMissedCallsAsRead2(number, callAccountHandle);
        refreshListQuietly();
    }


    private void tryFinishLoading() {
        // If loading hasn't finished, or hasn't started at all, do nothing.
        if (!cursorDelivered || !loadFinished || !loaderStarted) {
            return;
        }

        // The flag is reset first, so the loader is destroyed at most once per start.
        loaderStarted = false;
        getLoaderManager().destroyLoader(0);
    }

    @Override
    public void applyBadgeCounts(Map map) {
        if (contentListener != null) {
            contentListener.applyBadgeCounts(map);
        }

    }

    private void checkPermissionChange() {

        boolean hasPermissionNow = PermissionUtils.hasPermission(getActivity(), "android.permission.READ_CALL_LOG");
        // Only a change from not granted to granted updates the empty message. A revoked
        // permission just updates the stored flag.
        if (!hasPermission && hasPermissionNow) {
            // Permission has just been granted.
            needsRefresh = true;
            updateEmptyState();
        }
        hasPermission = hasPermissionNow;

        forceReload();

        adapter.onPermissionsUpdated();
    }

    /**
     * Adds the back-to-call banner fragment, replacing a previous one if present.
     */
    private void addBackToCallBanner() {
        // At most one banner is added per fragment instance, and never to a destroyed activity.
        if (backToCallBanner != null || getActivity() == null || getActivity().isDestroyed()) {
            return;
        }
        FragmentTransaction trans = getChildFragmentManager().beginTransaction();

        // A banner left over, for example from restored fragment state, is removed in the same
        // transaction that adds the new one.
        backToCallBanner = (ActiveCallHeaderFragment) getChildFragmentManager().findFragmentById(R.id.calllog_backtocall_banner_fragment);
        if (backToCallBanner != null) {
            trans.remove(backToCallBanner);
        }

        backToCallBanner = new ActiveCallHeaderFragment();
        trans.add(R.id.calllog_backtocall_banner_fragment, backToCallBanner);
        trans.commit();
    }

    protected int getEmptyMessageResId() {
        return R.string.recents_emptyScreen_summary;

    }
}
