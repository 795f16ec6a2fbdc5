/*
 * Search fragment that runs one contacts loader per directory and adds two extras for phone-number
 * queries: a footer item that calls the typed number and an "identify number" view. onResume
 * restarts loader 1 through SearchLoaderCallbacks and, when there is a query, restarts the
 * per-directory loaders. setQuery keeps a trimmed copy of the query in query3, which both click
 * listeners read. It also shows or hides both extras depending on whether the space-stripped query
 * is a global phone number. The footer itself is added after the first layout by
 * SearchFooterLayoutListener.
 */
package com.orange.phone.list.search;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.loader.app.LoaderManager;

import com.orange.labs.dialler.R;
import com.orange.phone.analytics.Analytics;
import com.orange.phone.analytics.CoreTag;
import com.orange.phone.calllog2.ExternalProfileExtras;
import com.orange.phone.contact.ContactId;
import com.orange.phone.contact.MccContactIdFactory;
import com.orange.phone.database.SearchHistoryDao;
import com.orange.phone.dialog.Dialog2;
import com.orange.phone.settings.SendPhoneNumberPermissionManager;
import com.orange.phone.settings.UserSettingsManager;
import com.orange.phone.sphere.SphereManager;
import com.orange.phone.sphere.analytics.SphereBundles;
import com.orange.phone.util.InitiateCallUtil;

public class ODRegularSearchFragment extends SearchFragment {

    private final static String TAG = ODRegularSearchFragment.class.getSimpleName();

    private View identifyNumberView;

    private SearchController searchAdapter;

    /**
     * The query with outer whitespace trimmed and inner spaces kept, or the raw value when it is
     * empty or null.
     */
    String query3;

    /**
     * Package-visible so other classes in this package can store a shown dialog here;
     * onDestroyView dismisses it if one is set.
     */
    Dialog2 dialog;

    /**
     * Column set for phone rows; the last four columns are given as plain strings rather than
     * ContactsContract constants.
     */
    public static final String[] PROJECTION = {
            Phone._ID, Phone.TYPE, Phone.LABEL, Phone.NUMBER,
            Phone.CONTACT_ID, Phone.LOOKUP_KEY, Phone.PHOTO_ID,
            Phone.DISPLAY_NAME, Phone.PHOTO_THUMBNAIL_URI,
            Phone.IS_SUPER_PRIMARY, "directory",
            "external_dir_loading_status", "reverse_directory_category",
            "is_business"};

    /**
     * The show-not-callable setting is read once, when the fragment instance is created, so a
     * later change does not affect this instance.
     */
    private SearchLoaderCallbacks loaderCallbacks =
            new SearchLoaderCallbacks(this, UserSettingsManager.getInstance().isShowNotCallableContacts());

    /**
     * Stays null until SearchFooterLayoutListener inflates it, which is why setQuery checks it
     * before use.
     */
    View callNumberItemView;

    @Override
    public void onDestroyView() {
        searchAdapter.dismiss();
        if (dialog != null) {
            dialog.dismiss();
        }
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Emptying the directory list means the next onResume re-runs loader 1, which repopulates it
        // before the per-directory loaders restart.
        loaderCallbacks.directoryList.clearDirectories();

        Window window = getActivity().getWindow();
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Loader 1 is restarted on every resume, whether or not there is a query.
        getLoaderManager().restartLoader(1, null, loaderCallbacks);

        // The per-directory loaders are restarted here only when a query exists.
        if (!TextUtils.isEmpty(getQuery())) {
            refreshList();
            getAdapter().setQuery(getQuery());
        }

        Window window = getActivity().getWindow();
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
    }

    @Override
    public void onLayoutReady() {
    }

    @Override
    protected void initList() {
        // Loader ids: directory 1010101 gets 4096, directory 1010111 gets 4097, and every other
        // directory gets 256 plus its array index. For example, ids [0, 1010101, 5] give loaders
        // 256, 4096 and 258, leaving 257 unused.
        Long[] directoryIds = loaderCallbacks.directoryList.getDirectoryIds();
        String message = "init loader : directory ids length : " + directoryIds.length;

        LoaderManager loaderManager = getLoaderManager();

        for (int i = 0; i < directoryIds.length; i++) {
            Bundle b = new Bundle();
            b.putLong("directory", directoryIds[i]);
            String directoryMessage = "start loader directory " + directoryIds[i];
            // two fixed directory ids get their own loader ids
            if (directoryIds[i] == 1010101L) {
                loaderManager.restartLoader(4096, b, loaderCallbacks);
            } else if (directoryIds[i] == 1010111L) {
                loaderManager.restartLoader(4097, b, loaderCallbacks);
            } else {
                // The id depends on array position, so a directory at a different index gets a
                // different loader id.
                int requestId = 256 + i;
                loaderManager.restartLoader(requestId, b, loaderCallbacks);
            }
        }
    }

    @Override
    void refreshList() {
        // Uses the same id mapping as initList, so restartLoader replaces the same loaders that
        // initList started.
        Long[] directoryIds = loaderCallbacks.directoryList.getDirectoryIds();

        String message = "restart loader : directory ids length : " + directoryIds.length;

        LoaderManager loaderManager = getLoaderManager();

        for (int i = 0; i < directoryIds.length; i++) {
            Bundle b = new Bundle();
            b.putLong("directory", directoryIds[i]);
            String directoryMessage = "restart loader directory " + directoryIds[i];

            if (directoryIds[i] == 1010101L) {
                loaderManager.restartLoader(4096, b, loaderCallbacks);
            } else if (directoryIds[i] == 1010111L) {
                loaderManager.restartLoader(4097, b, loaderCallbacks);
            } else {
                int requestId = 256 + i;
                loaderManager.restartLoader(requestId, b, loaderCallbacks);
            }
        }
    }

    /**
     * Package-visible because SearchFooterLayoutListener attaches it to the footer. It does
     * nothing once the fragment has no context. Otherwise it records analytics, saves query3 to
     * search history and places the call with the current sphere's accounts. The call outcome goes
     * to SearchCallBlockingCallback.
     */
    View.OnClickListener callClickListener = view -> {
        Context context = getContext();
        if(context != null) {
            // The contact URI comes from a tag on the clicked view and only feeds the exchange
            // extras for analytics.
            Uri viewContactUri = (Uri) view.getTag(R.id.contact_uri_tag_key);
            Bundle bundle = new Bundle();
            SphereBundles.putCurrentSphere( bundle);
            ExternalProfileExtras.addExchangeExtras(context, viewContactUri, bundle);
            Analytics.getInstance().trackEvent(context, CoreTag.Event.CALL_FROM_SEARCH_BAR, bundle);
            SearchHistoryDao.getInstance().saveSearch(context, query3);
            InitiateCallUtil.placeCallFromDialer(context, query3, false, SphereManager.getInstance().getCurrentSphere().getAccounts(), new SearchCallBlockingCallback(this, context));
        }
    };

    /**
     * Looks up query3 as a contact id. When a match is found, a query starting with "+" or "00" is
     * replaced by the contact's region and any other query by its name. That text is then
     * searched; with no match, query3 itself is searched.
     */
    private View.OnClickListener identifyClickListener = v -> {
        String identified;
        Context context = getContext();

        String tmpQuery = query3;
        ContactId contact = MccContactIdFactory.getInstance(context).lookupContactId(query3);

        if (contact != null) {
            String label;
            if (query3.startsWith("+") || query3.startsWith("00")) {
                label = contact.getRegion();
            } else {
                label = contact.getName();
            }

            tmpQuery = label;
        }

        identified = tmpQuery;

        searchAdapter.search(identified);

        Analytics.getInstance().trackEvent(context, CoreTag.Event.SEARCH_IDENTIFY_NUMBER);
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // When super returns null, the identify view and the footer listener are both skipped.
        View view = super.onCreateView(inflater, container, savedInstanceState);
        Context context = getContext();
        searchAdapter = new SearchController(context);
        if (view != null) {
            view.findViewById(R.id.od_regular_search_identify_number_container).setVisibility(View.VISIBLE);
            identifyNumberView = view.findViewById(R.id.search_identify_number);
            identifyNumberView.setOnClickListener(identifyClickListener);
            // The footer needs the list view to exist, so it is added after a layout pass instead
            // of here.
            view.getViewTreeObserver().addOnGlobalLayoutListener(new SearchFooterLayoutListener(this, inflater, view));
        }
        return view;
    }

    @Override
    public void setQuery(String query) {
        Context context = getContext();

        String tmpQuery = query;

        if (!TextUtils.isEmpty(tmpQuery)) {
            // tmpQuery drops all whitespace, so "01 23" is checked as "0123", while query3 keeps
            // the inner spaces.
            tmpQuery = query.replaceAll("\\s", "");
            this.query3 = query.trim();
        } else {
            this.query3 = query;
        }

        // An empty or null query fails this check, which hides both extras.
        if (PhoneNumberUtils.isGlobalPhoneNumber(tmpQuery)) {
            if (callNumberItemView != null) {
                callNumberItemView.setVisibility(View.VISIBLE);
            }
            if (identifyNumberView != null) {
                // The identify view is shown only when the send-phone-number permission is
                // granted.
                if (SendPhoneNumberPermissionManager.getInstance(context).hasPermission()) {
                    identifyNumberView.setVisibility(View.VISIBLE);
                } else {
                    identifyNumberView.setVisibility(View.GONE);
                }
            }
        } else {
            if (callNumberItemView != null) {
                callNumberItemView.setVisibility(View.GONE);
            }
            if (identifyNumberView != null) {
                identifyNumberView.setVisibility(View.GONE);
            }
        }

        // The parent is given the untrimmed query, after query3 and both views have been updated.
        super.setQuery(query);
    }
}
