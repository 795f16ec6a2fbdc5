/*
 * Hosts the main list tabs in a ViewPager: favorites, recents, contacts, voicemail when a
 * voicemail fragment exists, and a companion plugin tab when a plugin provides one. Tab icons,
 * descriptions and the pager adapter are rebuilt whenever the voicemail or plugin state changes
 * the page set. Positions are mirrored for right-to-left layouts, and every page event is passed
 * on to the registered page listeners. Badge counts and the voicemail load callback choose the
 * start tab: recents when the sphere has new missed calls, otherwise the user's start screen
 * choice.
 */
package com.orange.phone.list;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import com.android.contacts.common.list.ViewPagerTabs;
import com.orange.companion.CompanionPlugin;
import com.orange.labs.dialler.R;
import com.orange.phone.DialtactsActivity;
import com.orange.phone.actionbar.SphereActionBarController;
import com.orange.phone.analytics.Analytics;
import com.orange.phone.analytics.CoreTag;
import com.orange.phone.calllog.CallLogFragment;
import com.orange.phone.calllog.CallLogListener2;
import com.orange.phone.calllog.CallLogQueryHandler;
import com.orange.phone.calllog.CallLogSelectionListener;
import com.orange.phone.calllog.VoicemailLogFragment;
import com.orange.phone.contact.contactcard.ContactCardActivity;
import com.orange.phone.list.contacts.ContactsActionListener;
import com.orange.phone.list.contacts.ContactsFragment;
import com.orange.phone.settings.DialerPreferences;
import com.orange.phone.settings.UserSettings;
import com.orange.phone.settings.UserSettingsManager;
import com.orange.phone.speeddial.SpeedDialFragment;
import com.orange.phone.sphere.SphereManager;
import com.orange.phone.sphere.analytics.SphereBundles;
import com.orange.phone.suggestedcalls.CountListener;
import com.orange.phone.suggestedcalls.CallReminderManager;
import com.orange.phone.util.ActivityHelper;
import com.orange.phone.voicemail.VoicemailDownloadFragment;
import com.orange.phone.voicemail.VoicemailFragmentManager;
import com.orange.phone.companion.DiallerHost;

import java.util.ArrayList;
import java.util.Map;

/**
 * Fragment responsible for holding the viewpager for favorites, contacts and recents.
 */
public class ListsFragment extends Fragment
        implements ViewPager.OnPageChangeListener,
        CallLogSelectionListener,
        ContactsActionListener {

    /**
     * Last badge map passed to applyBadgeCounts, kept statically so it is shared by every instance
     * of this fragment.
     */
    public static Map badgeCounts = null;

    ViewPagerTabs tabLayout;

    /**
     * Contact list fragment.
     */
    ContactsFragment contactsFragment;

    /**
     * Call log fragment.
     */
    CallLogFragment callLogFragment;

    /**
     * Speed dial fragment.
     */
    SpeedDialFragment speedDialFragment;

    /**
     * Package-private so pager code in this package can set it; read here as the voicemail page,
     * cast to CallLogListener2 or VoicemailLogFragment.
     */
    Fragment currentFragment;

    /**
     * Interface to the Companion.
     */
    DiallerHost companionTab;

    private ViewPager viewPager;
    /**
     * Adapter for the {@link ViewPager}.
     */
    private ListsPagerAdapter pagerAdapter;

    /**
     * Receives every page event this fragment gets from the ViewPager; addPageListener skips
     * duplicates, and the tab strip is added in onCreateView.
     */
    private ArrayList pageListeners = new ArrayList<>();

    /**
     * Logical tab index, already mapped back from right-to-left order by getTabPosition.
     */
    private int currentPosition = 0;

    /** Whether the voicemail status has been fetched. */
    private boolean contactsLoaded;
    /** Whether to switch to the voicemail tab once the voicemail status has been fetched. */
    private boolean pendingVoicemailTab;
    /**
     * Runs the account, voicemail status and voicemail count queries; its callbacks come back
     * through this fragment as a listener.
     */
    private CallLogQueryHandler callLogAdapter;
    VoicemailFragmentManager voicemailManager;

    /**
     * Calls back into this fragment; registered in onCreate and unregistered in onDestroy, so both must
     * stay paired.
     */
    private CountListener suggestedCallsListener = new ListsCountListener(this);

    /**
     * Set only for a first launch; makes the next badge update apply the user's start screen
     * choice when no missed calls are pending.
     */
    private boolean pendingStartScreen;

    /**
     * Set by every setPendingStartScreen call, so the next badge update checks for new missed
     * calls even when no start screen is pending.
     */
    private boolean startScreenApplied;

    private boolean dragging;

    /**
     * Accessibility descriptions indexed like the tabs; slot 4 stays null unless a plugin tab
     * follows the voicemail tab.
     */
    String[] tabDescriptions;

    /**
     * Key looked up in the badge map to read the sphere's unread missed call count.
     */
    private String sphereKey;

    /**
     * Registered for the "action_update_tab" action that sendTabUpdate broadcasts.
     */
    private BroadcastReceiver tabUpdateReceiver = new ListsFragmentReceiver(this);

    public ListsFragment() {
    }

    private int[] getTabIcons() {
        // The trailing 0 is an empty slot for a fifth tab, filled only by a plugin that follows
        // the voicemail tab.
        int[] tabIcons = {R.drawable.od_selector_tab_speed_dial,
                R.drawable.od_selector_tab_recents,
                R.drawable.od_selector_tab_all_contacts,
                R.drawable.od_selector_tab_voicemail,
                0};
        // The plugin tab takes the first free slot: 4 when voicemail has a fragment, otherwise 3
        // in place of the voicemail icon.
        if (CompanionPlugin.hasTabPlugin()) {
            int tabIcon = CompanionPlugin.getTabFragmentRes();
            if (voicemailManager.hasFragment()) {
                tabIcons[4] = tabIcon;
            } else {
                tabIcons[3] = tabIcon;
            }
        }
        return tabIcons;
    }

    private int getTabCount() {
        return pagerAdapter.getCount();
    }

    /** Returns false if the fragment is not attached to an activity or if it is finishing. */
    private boolean isActivityAvailable() {
        Activity activity = getActivity();
        if (activity == null || activity.isFinishing()) {
            return false;
        }

        return true;
    }

    /** Rebuilds the pager with the first tab selected. */
    private void setupFirstTab() {
        setupPager(0);
    }

    /**
     * Maps the stored start screen choice to a tab; the dial pad choice opens the dialpad over the
     * current tab instead of switching pages.
     */
    private void applyStartScreenChoice() {
        UserSettingsManager manager = UserSettingsManager.getInstance();
        UserSettings.StartScreenChoice choice = manager.getStartScreenChoice();
        if (choice == UserSettings.StartScreenChoice.FAVORITES) {
            setCurrentTab(0);
        } else if (choice == UserSettings.StartScreenChoice.RECENT) {
            setCurrentTab(1);
        } else if (choice == UserSettings.StartScreenChoice.DIAL_PAD) {
            DialtactsActivity activity = (DialtactsActivity) getActivity();
            if (activity != null && !activity.isDestroyed()) {
                activity.showDialpad(false);
            }
        } else if (choice == UserSettings.StartScreenChoice.CONTACT_LIST) {
            setCurrentTab(2);
        }
    }

    /**
     * Converts between logical tab order and ViewPager order; in right-to-left layouts the order
     * is reversed, e.g. with 4 pages logical 1 becomes item 2. The mapping is its own inverse, so
     * it serves both directions.
     */
    private int getTabPosition(int position) {
        if (ActivityHelper.isRtlLayout()) {
            return (pagerAdapter.getCount() - 1) - position;
        }
        return position;
    }

    /**
     * Builds a fresh adapter so the page set follows the current voicemail and plugin state. This
     * does nothing unless the fragment is added.
     */
    private void setupPager(int position) {
        // Without this check getChildFragmentManager and getResources would run on a detached
        // fragment.
        if (!isAdded()) {
            return;
        }

        pagerAdapter = new ListsPagerAdapter(this, getChildFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        setTabDescriptions();
        int[] iconResIds = getTabIcons();

        // Icons and descriptions are recomputed before the tab strip is bound, so the strip
        // matches the new page count.
        tabLayout.setTabIcons(iconResIds);
        tabLayout.setViewPager(viewPager, R.id.floating_action_button);

        setCurrentTab(position);
    }
    
    /**
     * Voicemail state callback: a non-null state keeps the current tab, a null state goes back to
     * the first tab. Before onCreateView has built an adapter there is no pager to rebuild.
     */
    private void refreshPager(boolean restore) {
        if (pagerAdapter != null) {
            setupPager(restore ? getCurrentTabPosition() : 0);
        }
    }

    private void setTabDescriptions() {
        // Fixed at five entries whatever the page count; the plugin title overwrites the voicemail
        // slot when voicemail has no fragment.
        tabDescriptions = new String[5];
        tabDescriptions[0] = getResources().getString(R.string.mainNav_favoritesTab_contentDescription);
        tabDescriptions[1] = getResources().getString(R.string.mainNav_recentsTab_contentDescription);
        tabDescriptions[2] = getResources().getString(R.string.mainNav_contactsTab_contentDescription);
        tabDescriptions[3] = getResources().getString(R.string.mainNav_voicemailsTab_contentDescription);
        if (CompanionPlugin.hasTabPlugin()) {
            String tabTitle = CompanionPlugin.getTabTitle();
            if (voicemailManager.hasFragment()) {
                tabDescriptions[4] = tabTitle;
            } else {
                tabDescriptions[3] = tabTitle;
            }
        }
    }

    @Override
    public void onDestroy() {
        // Releases in the reverse order of the registrations made in onCreate.
        voicemailManager.release();
        Context context = getContext();
        if (context != null) {
            CallReminderManager.getInstance(context).removeListener(suggestedCallsListener);
            LocalBroadcastManager.getInstance(context).unregisterReceiver(tabUpdateReceiver);
        }
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reset so a voicemail tab request made before the next voicemail load completes is held
        // as pending instead of dropped.
        contactsLoaded = false;

        // These queries end in onLoadFinished and applyBadgeCounts, which may switch tabs.
        callLogAdapter.queryAccountCounts();
        callLogAdapter.queryVoicemailStatus();
        callLogAdapter.queryVoicemailCount();

        Context context = getContext();
        if (context != null) {
            // Also pushes the unread state to the action bar through a local broadcast.
            CallReminderManager.getInstance(context).refreshSuggestions(context);
            SphereActionBarController.sendUnreadBroadcast(LocalBroadcastManager.getInstance(context));
        }
    }

    /** Sets which tab is current displayed. */
    public void setCurrentTab(int position) {
        // Calls made before onCreateView has found the tab strip are dropped.
        if (tabLayout == null) {
            return;
        }
        int tabCount = getTabCount();
        // Positions beyond the current tab count are ignored, but for the voicemail tab that may
        // come once the voicemail status is loaded.
        if (position < tabCount || position == 3) {
            // Tab 3 is the voicemail tab; it can only be selected once its fragment exists.
            if (position == 3) {
                if (voicemailManager.hasFragment()) {
                    // The voicemail page is reached only through a loaded fragment; a request made
                    // after the load that found none is dropped.
                    viewPager.setCurrentItem(getTabPosition(3));
                } else if (!contactsLoaded) {
                    pendingVoicemailTab = true;
                }
            } else {
                viewPager.setCurrentItem(getTabPosition(position));
            }
        }
    }

    public void setPagerEnabled(boolean enabled) {
        // Also toggles call log selection, both for the recents list and for a voicemail page that
        // accepts selection.
        tabLayout.setTabsEnabled(enabled);
        if (callLogFragment != null) {
            callLogFragment.setSelectionActive(enabled);
        }
        if (currentFragment != null && currentFragment instanceof CallLogListener2) {
            ((CallLogListener2) currentFragment).setSelectionActive(enabled);
        }
    }

    public void setTabsVisible(boolean show) {
        tabLayout.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public void setPendingStartScreen(boolean pending) {
        pendingStartScreen = pending;
        // Always set, so every call arms the check for missed calls in the next applyBadgeCounts.
        startScreenApplied = true;
    }

    /** Returns which tab is currently displayed. */
    public int getCurrentTabPosition() {
        // Can change during a swipe, since onPageScrolled updates it before onPageSelected fires.
        return currentPosition;
    }

    public CallLogFragment getCallLogFragment() {
        return callLogFragment;
    }

    /** Returns the {@link SpeedDialFragment} hosted inside the ViewPager. */
    public SpeedDialFragment getSpeedDialFragment() {
        return speedDialFragment;
    }

    /** Returns the {@link CallLogListener2} hosted inside the ViewPager. */
    public CallLogListener2 getVoicemailFragment() {
        // Casts whatever fragment is current; a null current fragment gives null.
        return (CallLogListener2) currentFragment;
    }

    /**
     * Position 3 alone is not enough: when voicemail has no fragment the plugin tab sits there.
     */
    public boolean isVoicemailTabShown() {
        // Voicemail sits at 3 when a voicemail fragment exists. Without such a fragment no
        // position counts as voicemail.
        return (currentPosition == 3
                && voicemailManager.hasFragment());
    }
    
    public boolean isVoicemailStatusTab() {
        // True while the voicemail page offers the app download instead of the voicemail list.
        return voicemailManager != null &&
               voicemailManager.getFragment() instanceof VoicemailDownloadFragment;
    }

    /**
     * Only acts while recents is the current tab; voicemail of the account is marked read then.
     */
    public void refreshRecents() {
        int currentTabPosition = getCurrentTabPosition();
        if (currentTabPosition == 1) {
            callLogAdapter.markAccountVoicemailAsRead();
        }
    }

    public void updateTabsIfNeeded() {
        if (pagerAdapter == null) {
            return;
        }

        int connectedTabs = pagerAdapter.getCount();
        // Three base tabs, plus voicemail when it has a fragment, plus one for a plugin tab; e.g.
        // both present gives 5. Any mismatch with the adapter rebuilds the pager on the first tab.
        int expectedTabs = voicemailManager.hasFragment() ? 4 : 3;
        expectedTabs = CompanionPlugin.hasTabPlugin() ? ++expectedTabs : expectedTabs;

        if (connectedTabs != expectedTabs) {
            setupFirstTab();
        }
    }

    /**
     * Each banner refresh is skipped for pages whose fragment is not set.
     */
    public void refreshAllTabs() {
        if (speedDialFragment != null) {
            speedDialFragment.maybeShowBanner();
        }

        if (callLogFragment != null) {
            callLogFragment.showTabBanner();
        }

        if (currentFragment != null && currentFragment instanceof VoicemailLogFragment) {
            ((VoicemailLogFragment) currentFragment).showTabBanner();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Context context = getContext();
        // Plugins are refreshed before the first adapter is built so the first tab set already
        // includes a plugin tab.
        CompanionPlugin.refreshPlugins(context);
        voicemailManager = VoicemailFragmentManager.getInstance(context);
        // The callback can arrive before the view exists; refreshPager then does nothing.
        voicemailManager.register(context, state -> refreshPager(state != null));
        contactsLoaded = false;

        callLogAdapter = new CallLogQueryHandler(getActivity(), this);
        CallReminderManager.getInstance(context).addListener(suggestedCallsListener);
        // Read once here, so badge lookups keep using the key of the sphere current at creation.
        sphereKey = SphereManager.getInstance().getId2();
        LocalBroadcastManager.getInstance(context).registerReceiver(tabUpdateReceiver, new IntentFilter("action_update_tab"));
    }

    @Override
    public void onScrolled(int position) {
        if (!isActivityAvailable()) {
            return;
        }
        // Forwards the received value as the unread count of tab 3; nothing happens once the
        // activity is gone or finishing.
        tabLayout.setUnreadCount(position, 3);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // In right-to-left layouts ViewPager item 0 maps to the last tab, so the first logical tab
        // is selected explicitly.
        if (ActivityHelper.isRtlLayout()) {
            setCurrentTab(0);
        }
    }

    @Override
    public void onPageScrollStateChanged(int page) {
        // The count is read once, so listeners added during dispatch are not called for this
        // event.
        int numPageListeners = pageListeners.size();
        for (int i = 0; i < numPageListeners; i++) {
            ((ViewPager.OnPageChangeListener) pageListeners.get(i)).onPageScrollStateChanged(page);
        }
    }

    @Override
    public void onPhotoClick(ImageView view, Uri uri, long contactId) {
        // A null uri opens nothing.
        if (uri != null) {
            ContactCardActivity.openContactCard(getActivity(), uri);
        }
    }

    @Override
    public void onLoadFinished(Cursor data) {
        // Set before the activity check so a later setCurrentTab(3) without a fragment is not held
        // as pending.
        contactsLoaded = true;

        if (!isActivityAvailable()) {
            return;
        }

        // The voicemail manager decides from the cursor which voicemail fragment, if any, to
        // offer.
        voicemailManager.onVoicemailsLoaded(getContext(), data);
        // Completes a voicemail tab request made before the load; the flag is cleared first
        // because setCurrentTab(3) changes the page.
        if (voicemailManager.hasFragment() && pendingVoicemailTab) {
            pendingVoicemailTab = false;
            setCurrentTab(3);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.lists_fragment, container, false);
        viewPager = (ViewPager) view.findViewById(R.id.lists_pager);

        pagerAdapter = new ListsPagerAdapter(this, getChildFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        // Keeps up to three pages on each side alive, enough for all five tabs, so switching tabs
        // does not recreate their fragments.
        viewPager.setOffscreenPageLimit(3);
        viewPager.addOnPageChangeListener(this);
        setTabDescriptions();
        int[] iconResIds = getTabIcons();

        tabLayout = (ViewPagerTabs) view.findViewById(R.id.lists_pager_header);
        tabLayout.setTabIcons(iconResIds);
        tabLayout.setViewPager(viewPager, R.id.floating_action_button);

        // The tab strip follows page changes through the listener fan-out rather than directly
        // from the ViewPager.
        addPageListener(tabLayout);
        return view;
    }

    @Override
    public void onPageSelected(int newPosition) {
        FragmentActivity activity = getActivity();
        // Ends the analytics screen of the previous tab before the new one starts.
        Analytics.getInstance().trackUserActivityOut(activity);

        // ViewPager reports its own index; it is mapped back to the logical tab before any tab
        // test.
        int position = getTabPosition(newPosition);
        currentPosition = position;
        if (position == 0) {
            Analytics.getInstance().trackUserActivityIn(getContext(), activity,
                    CoreTag.Activity.FAVORITES, SphereBundles.newBundle());
            // Counts only visits to the favorites tab.
            DialerPreferences.getInstance().incrementFavoriteScreenCount();
        } else if (position == 1) {
            Analytics.getInstance().trackUserActivityIn(getContext(), activity,
                    CoreTag.Activity.HISTORY, SphereBundles.newBundle());
        } else if (position == 2) {
            Analytics.getInstance().trackUserActivityIn(getContext(), activity,
                    CoreTag.Activity.CONTACTS, SphereBundles.newBundle());
        } else if (position == 3) {
            // Without a voicemail fragment, position 3 holds the plugin tab, so it is handled like
            // position 4.
            if (voicemailManager.hasFragment()) {
                if (voicemailManager.getFragment() instanceof VoicemailLogFragment) {
                    Analytics.getInstance().trackUserActivityIn(getContext(), activity,
                            CoreTag.Activity.VVM, SphereBundles.newBundle());
                } else {
                    Analytics.getInstance().trackUserActivityIn(getContext(), activity,
                            CoreTag.Activity.VVM_DOWNLOAD_ORANGE_APP);
                }
            } else if (companionTab != null) {
                companionTab.dismiss();
            }
        } else if (position == 4) {
            if (companionTab != null) {
                companionTab.dismiss();
            }
        }

        // Any manual or programmatic page change cancels a voicemail tab request still waiting for
        // the voicemail load.
        pendingVoicemailTab = false;

        int numPageListeners = pageListeners.size();
        for (int i = 0; i < numPageListeners; i++) {
            ((ViewPager.OnPageChangeListener) pageListeners.get(i)).onPageSelected(currentPosition);
        }
    }

    private boolean showStartScreenIfNeeded(Map badgeCounts) {
        // An empty or missing badge map never switches tabs, so the caller falls back to the start
        // screen choice.
        if (badgeCounts == null || badgeCounts.isEmpty()) {
            return false;
        }
        int sphereBadgeCount = getBadgeCount(sphereKey, badgeCounts);
        // Any new missed call for the sphere opens recents and tells the caller to skip the user's
        // start screen choice.
        if (sphereBadgeCount > 0) {
            setCurrentTab(1);
            return true;
        }
        return false;
    }

    public void addPageListener(ViewPager.OnPageChangeListener listener) {
        if (!pageListeners.contains(listener)) {
            pageListeners.add(listener);
        }
    }

    @Override
    public void onPageScrolled(int newPosition, float positionOffset, int positionOffsetPixels) {
        // Updated on every scroll frame, so currentPosition can change before onPageSelected fires.
        currentPosition = getTabPosition(newPosition);
        int numPageListeners = pageListeners.size();
        for (int i = 0; i < numPageListeners; i++) {
            ((ViewPager.OnPageChangeListener) pageListeners.get(i)).onPageScrolled(newPosition, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public boolean hasItems(Cursor data) {
        // Always reports no items, whatever the cursor holds.
        return false;
    }

    private int getBadgeCount(String id, Map badgeCounts) {
        int badgeCount = 0;
        // An absent key counts as zero unread.
        if (badgeCounts.containsKey(id)) {
            Integer count = (Integer) badgeCounts.get(id);
            badgeCount = count.intValue();
        }
        return badgeCount;
    }

    @Override
    public void applyBadgeCounts(Map badgeCounts) {
        // Stored even when the activity is gone, so the static map always holds the latest counts.
        ListsFragment.badgeCounts = badgeCounts;
        Activity activity = getActivity();
        if (activity == null || activity.isFinishing()) {
            return;
        }

        int sphereBadge = getBadgeCount(sphereKey, badgeCounts);
        // Runs once per showDefaultTab call: missed calls win, otherwise only a first launch
        // applies the start screen choice; both flags are then cleared.
        if (pendingStartScreen || startScreenApplied) {
            boolean hasNew = showStartScreenIfNeeded(badgeCounts);
            if (!hasNew && pendingStartScreen) {
                applyStartScreenChoice();
            }

            pendingStartScreen = false;
            startScreenApplied = false;
        }

        // The sphere unread count is always shown on the recents tab badge.
        tabLayout.setUnreadCount(sphereBadge, 1);
    }

    @Override
    public void onLoaderReset(Cursor data) {
    }

    /**
     * Exposes the right-to-left mapping to other code in this package.
     */
    static int getPageType(ListsFragment fragment, int position) {
        return fragment.getTabPosition(position);
    }

    /** Pages may not be swiped while a speed dial tile is dragged. */
    public void setPagingEnabled(boolean enabled) {
        // Only records the drag state for isDragging readers; the ViewPager itself is left enabled
        // here.
        dragging = !enabled;
        if (tabLayout != null) {
            tabLayout.setTabsEnabled(enabled);
        }
    }

    public boolean isDragging() {
        return dragging;
    }

    public boolean isVoicemailUnavailable() {
        // Also true before onCreate has set the manager.
        return voicemailManager == null || !voicemailManager.hasFragment();
    }

    /**
     * The first launch shows the start screen the user chose, unless new missed calls show the
     * recents; later launches only follow new missed calls.
     */
    public void showDefaultTab(boolean firstLaunch) {
        // The tab switch waits for the next applyBadgeCounts, which needs the badge map to decide
        // between recents and the start screen.
        setPendingStartScreen(firstLaunch);
    }

    /** Closes the popups the tabs may have open. */
    public void dismissPopups() {
        if (companionTab != null) {
            companionTab.dismiss();
        }
    }

    /** The companion plugins changed: the plugin tab and the banners follow. */
    public void refreshFavorites() {
        updateTabsIfNeeded();
        refreshAllTabs();
    }

    /** The multiservice configuration changed: voicemail and plugin tabs and banners follow. */
    public void reloadConfig() {
        if (getContext() != null) {
            // Plugins are refreshed first so the tab count check sees the new plugin state.
            CompanionPlugin.refreshPlugins(getContext());
        }
        updateTabsIfNeeded();
        refreshAllTabs();
    }

    public static void sendTabUpdate(LocalBroadcastManager localBroadcaster) {
        // Local only: handled by the receiver that onCreate registers for the same action.
        Intent intent = new Intent("action_update_tab");
        localBroadcaster.sendBroadcast(intent);
    }
}
