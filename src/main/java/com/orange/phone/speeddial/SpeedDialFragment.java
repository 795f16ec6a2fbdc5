/*
 * Fragment for the speed-dial screen: one recycler view whose adapter holds a favorites section
 * and a frequents section. onCreateView builds the list, gives the drag controller its view and
 * registers content observers and settings listeners, which onDestroyView removes again. onResume
 * restarts both loaders; their callbacks fill the section adapters, and when a sphere is active
 * the favorites arrive instead through onCursorReady after the join. As each section binds,
 * onItemBound attaches click, avatar and drag handlers and hands the drag controller to the host,
 * which must implement PhoneNumberActionListener and DragDropHost.
 */
package com.orange.phone.speeddial;

import android.content.Context;
import android.database.ContentObserver;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.loader.app.LoaderManager;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.android.contacts.common.list.PhoneNumberActionListener;
import com.orange.labs.dialler.R;
import com.orange.phone.ActiveCallHeaderFragment;
import com.orange.phone.BannerHelper;
import com.orange.phone.BannerManager;
import com.orange.phone.analytics.Analytics;
import com.orange.phone.analytics.CoreTag;
import com.orange.phone.analytics.Tag;
import com.orange.phone.avatar.AvatarLoader;
import com.orange.phone.dialog.Dialog2;
import com.orange.phone.favorites.CursorCallback;
import com.orange.phone.favorites.FavoritesCursors;
import com.orange.phone.provider.FavoritesSyncService;
import com.orange.phone.settings.ActionCallback;
import com.orange.phone.settings.DialerPreferences;
import com.orange.phone.settings.PrefChangeCallback;
import com.orange.phone.settings.UserSettingsManager;
import com.orange.phone.speeddial.favorites.FavoritesAdapter;
import com.orange.phone.sphere.analytics.SphereBundles;
import com.orange.phone.suggestedcalls.SuggestedCallManager;
import com.orange.phone.util.NetworkUtils;

import java.util.List;

public class SpeedDialFragment extends Fragment implements OnItemBoundListener, CursorCallback {
    static final String TAG = SpeedDialFragment.class.getSimpleName();

    /**
     * Never cleared, so showFavoriteBanner adds the banner at most once per fragment instance.
     */
    private ActiveCallHeaderFragment favoriteBanner;
    private SpeedDialRecyclerView recyclerView;
    private View gradientView;

    private PrefChangeCallback prefsListener;
    private ActionCallback dialerSettingsListener;

    /**
     * Kept so onDestroyView can unregister them; they exist only if a context was present in
     * onCreateView.
     */
    private ContentObserver callLogObserver;
    private ContentObserver contactsObserver;

    /**
     * Package-visible so the loader callbacks in this package can fill and refresh it.
     */
    SpeedDialAdapter adapter;
    /**
     * Set in onStart and cleared in onStop; while null, the click handler ignores taps.
     */
    PhoneNumberActionListener listener;

    /**
     * Emergency confirmation dialog stored by the click handler and dismissed in onDestroyView.
     */
    Dialog2 pendingDialog;

    /**
     * Created with the fragment, so the same controller survives view recreation and is shared by
     * both lists and the host.
     */
    DragDropController dragDropController = new DragDropController();

    private FavoriteCheckListener clickHandler = new SpeedDialClickHandler(this);

    private LoaderManager.LoaderCallbacks favoritesLoader = new FavoritesLoaderCallbacks(this);

    private LoaderManager.LoaderCallbacks frequentsLoader = new FrequentsLoaderCallbacks(this);

    /**
     * Filled by the favorites callbacks only when a sphere is active; both lists are cleared on
     * each reload.
     */
    List favoriteItems;
    List frequentItems;

    /**
     * Handler on the looper of the thread that created the fragment; both content observers
     * deliver through it.
     */
    final Handler handler = new Handler();

    /**
     * Does nothing while detached; otherwise clears the sphere-mode lists and restarts both
     * loaders, so each section loads again from scratch.
     */
    final void reloadLoaders() {
        if (!isAdded()) {
            return;
        }

        favoriteItems = null;
        frequentItems = null;

        // Loader 1 loads the favorites, loader 3 the suggested calls
        getLoaderManager().restartLoader(1, null, favoritesLoader);
        getLoaderManager().restartLoader(3, null, frequentsLoader);
    }

    private void showFavoriteBanner() {
        // Runs only while the activity is alive, and only once, since favoriteBanner is not reset
        // afterwards.
        if (favoriteBanner == null && getActivity() != null && getActivity().isDestroyed() != true) {
            FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
            favoriteBanner = (ActiveCallHeaderFragment) getChildFragmentManager().findFragmentById(R.id.favorite_banner_fragment);
            if (favoriteBanner != null) {
                // Any banner fragment already in the container is removed in the same transaction
                // before the new one is added, so only one stays.
                fragmentTransaction.remove(favoriteBanner);
            }
            favoriteBanner = new ActiveCallHeaderFragment();
            fragmentTransaction.add(R.id.favorite_banner_fragment, favoriteBanner);
            // commitAllowingStateLoss lets the commit proceed even after the activity state was
            // saved, at the cost of the change being lost if that state is restored.
            fragmentTransaction.commitAllowingStateLoss();
        }
    }

    /**
     * Undoes what onCreateView set up: both observers, the settings listener, the favorite-screen
     * listener, any pending dialog and the adapter's resources.
     */
    @Override
    public void onDestroyView() {
        final Context context = getContext();
        if (context != null) {
            final Context appContext = context.getApplicationContext();
            if (contactsObserver != null) {
                appContext.getContentResolver().unregisterContentObserver(contactsObserver);
            }

            if (callLogObserver != null) {
                appContext.getContentResolver().unregisterContentObserver(callLogObserver);
            }
        }

        if (prefsListener != null) {
            UserSettingsManager.getInstance().removeListener(prefsListener);
        }

        // Cleared only when onCreateView actually set a favorite-screen listener.
        if (dialerSettingsListener != null) {
            DialerPreferences.getInstance().clearFavoriteScreenListener();
        }

        if (pendingDialog != null) {
            pendingDialog.dismiss();
        }

        if (adapter != null) {
            adapter.release();
        }

        super.onDestroyView();
    }

    /**
     * Runs on every resume: refreshes the banner, queues a favorites sync when refreshIfNeeded
     * reports a refresh, resets the empty-state alpha and restarts both loaders.
     */
    @Override
    public void onResume() {
        super.onResume();

        maybeShowBanner();

        final Context context = getContext();
        if (SuggestedCallManager.getInstance(context).refreshIfNeeded(getContext())) {
            FavoritesSyncService.enqueueSync(context);
        }

        if (recyclerView != null) {
            recyclerView.resetEmptyAlpha();
        }

        reloadLoaders();
    }

    @Override
    public void onStart() {
        super.onStart();

        final FragmentActivity activity = getActivity();
        try {
            // The activity must implement PhoneNumberActionListener; if it does not, the fragment fails at once with a
            // clear message.
            listener = (PhoneNumberActionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement PhoneFavoritesFragment.listener");
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // With the listener cleared, the click handler ignores taps until onStart runs again.
        listener = null;
    }

    /**
     * Needs the view, since recyclerView is set only in onCreateView.
     */
    public void onDragFinished() {
        recyclerView.stopAutoScroll();
    }

    /**
     * The favorite banner is added only when showBanner succeeded, which needs the fragment to be
     * attached.
     */
    public void maybeShowBanner() {
        if (showBanner(BannerManager.Tabulation.SPEED_DIAL)) {
            showFavoriteBanner();
        }
    }

    public void onDragLocation(int dx, int dy){
        recyclerView.updateDragAlpha(dx,dy);
    }

    /**
     * Sphere-mode counterpart of the favorites loader's direct path: the joined cursor replaces
     * the old one, which is closed, then the adapter joins the drag listeners and the sections
     * refresh.
     */
    @Override
    public void onCursorReady(final MatrixCursor cursor) {
        FavoritesAdapter adapter = this.adapter.getFavoritesAdapter();
        FavoritesCursors.closeCursor(adapter.swapCursor(cursor));
        dragDropController.addListener(adapter);
        this.adapter.updateItems();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                  Bundle savedInstanceState) {
        final View fragmentView = inflater.inflate(R.layout.od_speed_dial_fragment, container, false);

        gradientView = fragmentView.findViewById(R.id.speed_dial_gradient);
        recyclerView = (SpeedDialRecyclerView)fragmentView.findViewById(R.id.speed_dial_main);

        // Orientation 1 is vertical, not reversed.
        final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext(), 1, false);
        recyclerView.setLayoutManager(linearLayoutManager);
        // Adapter changes are declared not to change the list's own size, so it need not
        // re-measure itself for them.
        recyclerView.setHasFixedSize(true);
        adapter = new SpeedDialAdapter(getActivity(), this);
        recyclerView.setAdapter(adapter);
        // The controller needs the view to map drop points to sections in dispatchDragOver.
        dragDropController.setRecyclerView(recyclerView);

        final Context context = getContext();
        if (context != null) {
            final Context appContext = context.getApplicationContext();
            callLogObserver = new CallLogObserver(this);
            contactsObserver = new ContactsObserver(this);

            // Passing true also reports changes to descendant URIs of each observed URI.
            context.getContentResolver().registerContentObserver(CallLog.CONTENT_URI, true, callLogObserver);
            context.getContentResolver().registerContentObserver(ContactsContract.Contacts.CONTENT_STREQUENT_URI, true, contactsObserver);

            // One-time event: the flag is cleared right after sending, so later view creations
            // skip it.
            if (DialerPreferences.getInstance().shouldSendFavoritesAnalytics()) {
                final Tag.Event favoritesEvent = NetworkUtils.isDefaultDialer(appContext) ? CoreTag.Event.FAVORITES_FIRST_TIME_WITH_DIALLER_ACTIVATED
                        : CoreTag.Event.FAVORITES_FIRST_TIME_WITH_DIALLER_DEACTIVATED;

                Analytics.getInstance().trackEvent(context, favoritesEvent);

                DialerPreferences.getInstance().setShouldSendFavoritesAnalytics(false);
            }

            // Only the suggested-calls loader, id 3, restarts when this setting changes; the key
            // and new value are not used.
            prefsListener = (key, newValue) -> {
                if (isAdded()) {
                    getLoaderManager().restartLoader(3, null, frequentsLoader);
                }
            };
            UserSettingsManager.getInstance().registerListenerForSuggestedCallsDisplay(prefsListener);
        }

        // The listener is registered only while the tutorial flag is false, and lets the adapter
        // decide whether to show its tutorial.
        if (!DialerPreferences.getInstance().shouldDisplayFavoriteCreationFromSuggestedContactsTutorial()) {
            dialerSettingsListener = () -> {
                if (isAdded() && adapter != null) {
                    adapter.maybeShowTutorial();
                }
            };
            DialerPreferences.getInstance().setFavoriteScreenListener(dialerSettingsListener);
        }

        return fragmentView;
    }

    private boolean showBanner(final BannerManager.Tabulation tab) {
        // Returns false when detached, because getView() would have no view to search.
        if (!isAdded()) {
            return false;
        }

        final FragmentActivity activity = getActivity();

        final View view = getView();
        final ViewGroup bannerParent = (ViewGroup) view.findViewById(R.id.bannerId);

        BannerHelper.showBanner(activity, getLayoutInflater(), bannerParent, tab);
        // true means the banner helper was called, not that a banner is visible.
        return true;
    }

    /**
     * Runs as each section row binds, keyed by adapter position. The bound section's adapter gets
     * this fragment's click handler and the avatar loader, its list gets the drag controller, and
     * the host receives the same controller, so rebinding repeats this each time.
     */
    @Override
    public void onItemBound(int index) {
        if (adapter.getType(index) == SpeedDialAdapter.SpeedDialType.Favorites) {
            adapter.getFavoritesAdapter().setFavoritesListener(clickHandler);
            adapter.getFavoritesAdapter().setChangeListener(AvatarLoader.getInstance(getActivity()));
            try {
                adapter.getFavoritesList().setDragController(dragDropController);
                ((DragDropHost)getActivity()).attachDragDropController(dragDropController);
            } catch (ClassCastException e) {
                // Rethrown with the activity named, so a host that does not implement DragDropHost
                // fails with a clear message.
                throw new ClassCastException(getActivity().toString()
                        + " must implement OdSpeedDialDragDropListener and HostInterface");
            }
        }
        else if (adapter.getType(index) == SpeedDialAdapter.SpeedDialType.Frequents) {
            adapter.getFrequentsAdapter().setDragListener(clickHandler);
            adapter.getFrequentsAdapter().setImageLoader(AvatarLoader.getInstance(getActivity()));
            try {
                adapter.getFrequentsList().setDragManager(dragDropController);
                ((DragDropHost)getActivity()).attachDragDropController(dragDropController);
            } catch (ClassCastException e) {
                throw new ClassCastException(getActivity().toString()
                        + " must implement OdSpeedDialDragDropListener and HostInterface");
            }
        }

        // The gradient is hidden while the empty state is shown and visible otherwise.
        gradientView.setVisibility(adapter.isEmptyShown() ? View.GONE : View.VISIBLE);
    }

    /**
     * The creation event is logged even when there is no favorites adapter to add the contact to;
     * position is passed through unchanged.
     */
    public void onContactPicked(Uri uri, int position)
    {
        Analytics.getInstance().trackEvent(getContext(), CoreTag.Event.FAVORITE_CREATED_FROM_FAVORITE_SCREEN, SphereBundles.newBundle());
        if(adapter != null && adapter.getFavoritesAdapter() != null) {
            adapter.getFavoritesAdapter().addContactFromUri(uri, position);
        }
    }
}
