/*
 * Shows the user's contacts in a RecyclerView fed by loader id 0. When contact groups are shown,
 * onResume builds a group selector whose choice, stored as the SphereManager alias, restarts the
 * loader with that group id. Otherwise onResume restarts the loader directly with no arguments.
 * onCreateLoader picks a group-member or full-contacts loader, and onLoadFinished either hands the
 * cursor to the adapter and fast scroller or shows the empty view. onScrollChange keeps a sticky
 * letter header, the rows' own letter headers and the fast-scroller bubble in step with the first
 * and last visible rows, and reports drag state to an enclosing ContactsScrollListener.
 */
package com.orange.phone.list.contacts;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListPopupWindow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.orange.labs.dialler.R;
import com.orange.phone.contact.ContactGroup;
import com.orange.phone.contact.ContactGroupAdapter;
import com.orange.phone.contact.contactcard.ContactCardLoader;
import com.orange.phone.settings.UserSettingsManager;
import com.orange.phone.sphere.SphereManager;
import com.orange.phone.util.PermissionUtils;
import com.orange.phone.widget.EmptyContentView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

/** Fragment that displays the list of the user's contacts. */
public class ContactsFragment extends Fragment
        implements LoaderManager.LoaderCallbacks<Cursor>, View.OnScrollChangeListener {
    /**
     * Bundle key that carries the selected group id from selectGroup into onCreateLoader's args.
     */
    private static final String CI_GROUP_ID_KEY = "contact_group_id_key";

    /**
     * Refilled from ContactCardLoader on each initGroupSelector call. selectGroup reads it for the
     * visible title, and the popup is built from its values.
     */
    private HashMap<String, ContactGroup> groupsById = new HashMap<>();
    /**
     * Stays null until the group name is first clicked, so selectGroup refreshes the popup
     * selection only after a popup has been built.
     */
    private ContactGroupAdapter groupPopupAdapter;

    private View groupHeaderView;
    private TextView groupNameView;

    ContactsAdapter adapter;
    RecyclerView recyclerView;
    FastScroller fastScroller;

    private LinearLayoutManager layoutManager;
    private TextView headerView;

    /**
     * Adapter position that was first visible at the previous scroll callback, starting at 0. It
     * is used to restore that row's letter header once its section has left the top.
     */
    private int lastFirstPosition;

    private EmptyContentView emptyView;

    /**
     * Built anew on every click on the group name; onPause dismisses the latest one.
     */
    private ListPopupWindow groupPopup;

    /**
     * @return the enclosing fragment, or else the activity, that implements the given listener
     */
    private <T> T getParent(Class<T> type) {
        // Walks outward from the nearest parent fragment, so the closest ancestor of the requested
        // type wins. The activity is tried only after every ancestor fragment fails, and null
        // comes back when nothing matches.
        for (Fragment parent = getParentFragment(); parent != null; parent = parent.getParentFragment()) {
            if (type.isInstance(parent)) {
                return type.cast(parent);
            }
        }
        return type.isInstance(getActivity()) ? type.cast(getActivity()) : null;
    }

    private ContactViewHolder getViewHolderAt(int pos) {
        // Returns null when the row at pos is not currently laid out; the cast assumes every
        // holder in this list is a ContactViewHolder.
        return (ContactViewHolder) recyclerView.findViewHolderForAdapterPosition(pos);
    }

    /**
     * Does nothing when the fragment has no context. Otherwise it reloads the groups, reselects
     * the stored alias and wires the click that opens the group popup.
     */
    private void initGroupSelector() {
        Context context = getContext();
        if (context == null) return;

        String groupId = SphereManager.getInstance().getAlias();

        groupsById.clear();
        groupsById.putAll(ContactCardLoader.getGroups(context));

        // A stored alias whose group no longer exists, or was never set, falls back to the
        // all-contacts id.
        if (!groupsById.containsKey(groupId)) {
            groupId = "OD_GROUP_ALL_DEFAULT_ID";
        }

        // selectGroup also restarts the loader, so when groups are shown this call is what loads
        // the list on resume.
        selectGroup(groupId);

        groupNameView.setOnClickListener(
                v -> {
                    groupPopup = new ListPopupWindow(getContext());

                    groupPopup.setAnchorView(v);
                    groupPopup.setDropDownGravity(Gravity.END);

                    // Copied and sorted on every open, using ContactGroup's own ordering, so the
                    // popup lists whatever groupsById holds at click time.
                    ArrayList<ContactGroup> groups = new ArrayList<>(groupsById.values());
                    Collections.sort(groups);
                    groupPopupAdapter = new ContactGroupAdapter(groups);
                    groupPopupAdapter.updateSelection();

                    groupPopup.setAdapter(groupPopupAdapter);

                    groupPopup.setOnItemClickListener(
                            (parent, itemView, position, id) -> {
                                // Picking an entry stores its group, reloads the list and closes
                                // the popup.
                                String s = ((ContactGroup) groupPopupAdapter.getItem(position)).groupId;
                                selectGroup(s);
                                groupPopup.dismiss();
                            });

                    // Width is set to the widest entry as measured by the adapter.
                    groupPopup.setWidth(groupPopupAdapter.measureMaxWidth(getContext()));

                    groupPopup.show();
                });
    }

    @Override
    public void onPause() {
        super.onPause();
        // Null until the group name has been clicked at least once.
        if (groupPopup != null) {
            groupPopup.dismiss();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Hidden until the next scroll callback decides whether a section letter should be shown.
        headerView.setVisibility(View.INVISIBLE);

        // Without contacts permission no loader is started at all.
        if (getActivity() != null && isAdded() && PermissionUtils.hasContactsPermission(getContext())) {
            if (UserSettingsManager.getInstance().isShowGroupOfContacts()) {
                groupHeaderView.setVisibility(View.VISIBLE);
                initGroupSelector();
            } else {
                groupHeaderView.setVisibility(View.GONE);
                // Null args leave groupId null, and with groups turned off onCreateLoader takes
                // the full-contacts branch.
                LoaderManager.getInstance(this).restartLoader(0, null, this);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            // Only runs on a fresh creation, not when state is being restored.
            setHasOptionsMenu(false);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedState) {
        View v = inflater.inflate(R.layout.fragment_contacts, container, false);

        fastScroller = v.findViewById(R.id.fast_scroller);
        headerView = v.findViewById(R.id.header);
        recyclerView = v.findViewById(R.id.recycler_view);

        // Set up adapter.
        adapter = new ContactsAdapter(getContext(),
                getParent(ContactsActionListener.class));
        recyclerView.setAdapter(adapter);
        layoutManager = new ContactsLayoutManager(this, getContext());
        recyclerView.setLayoutManager(layoutManager);

        emptyView = v.findViewById(R.id.empty_list_view);
        emptyView.setImage(R.drawable.ic_empty_contacts);
        emptyView.setMessage(R.string.contacts_emptyScreen_summary);

        this.groupHeaderView = v.findViewById(R.id.rl_contact_group_header);
        this.groupNameView = v.findViewById(R.id.tv_selected_group);

        return v;
    }

    /**
     * Persists the choice, updates the label if the group is known, then restarts loader 0 with
     * the group id in args, replacing any load still running for the previous group.
     */
    private void selectGroup(String groupId) {
        SphereManager.getInstance().setAlias(groupId);

        // groupNameView is null before onCreateView. The alias is still stored and the loader
        // still restarted in that case.
        if (groupNameView != null) {
            ContactGroup group = groupsById.get(groupId);

            if (group != null) {
                groupNameView.setText(group.title);
            }
        }

        Bundle params = new Bundle();
        params.putString(CI_GROUP_ID_KEY, groupId);
        LoaderManager.getInstance(this).restartLoader(0, params, this);

        if (groupPopupAdapter != null) {
            groupPopupAdapter.updateSelection();
        }
    }

    /**
     * The group-member loader is used only when groups are shown and the id is not the
     * all-contacts id; every other case loads all contacts. The boolean given to either loader is
     * true when non-callable contacts are hidden. For GroupMembersLoader, that flag adds a
     * has-phone-number filter. For example, with groups on and id "5" the result is
     * GroupMembersLoader, while "OD_GROUP_ALL_DEFAULT_ID" gives ContactsLoader.
     */
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        String groupId = null;

        if (args != null && args.containsKey(CI_GROUP_ID_KEY)) {
            groupId = args.getString(CI_GROUP_ID_KEY);
        }

        return UserSettingsManager.getInstance().isShowGroupOfContacts()
                && !"OD_GROUP_ALL_DEFAULT_ID".equals(groupId)
                ? new GroupMembersLoader(
                getContext(), groupId, !UserSettingsManager.getInstance().isShowNotCallableContacts())
                : new ContactsLoader(
                getContext(), !UserSettingsManager.getInstance().isShowNotCallableContacts());
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // When Contacts Cursor has been loaded, check if there are some.
        // If no contacts has been returned, display an empty View.
        if (data != null && data.getCount() != 0) {
            // A non-null cursor with at least one row swaps the list back in over the empty view.
            emptyView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);

            // Swap the new cursor into the adapter.
            adapter.updateCursor(data);

            // Runs after the cursor is handed to the adapter, so the scroller is set up against
            // the new data.
            fastScroller.setUp(adapter, layoutManager);
        } else {
            emptyView.setVisibility(View.VISIBLE);
            // The group-specific text is set only when groups are shown; otherwise the message set
            // in onCreateView stays.
            if (UserSettingsManager.getInstance().isShowGroupOfContacts()) {
                emptyView.setMessage(R.string.no_contact_in_group);
            }
            recyclerView.setVisibility(View.GONE);
            fastScroller.setVisibility(View.GONE);
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Detaches the adapter and scroll listener from the list and drops the fragment's adapter
        // reference.
        recyclerView.setAdapter(null);
        recyclerView.setOnScrollChangeListener(null);
        adapter = null;
    }

    @Override
    public void onScrollChange(
            View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        // Both positions are -1 when no row is laid out, which the next check turns into an early
        // return.
        final int firstVisible = layoutManager.findFirstVisibleItemPosition();
        final int lastVisible = layoutManager.findLastVisibleItemPosition();

        if (lastVisible == -1) return;

        if (!fastScroller.isDragging()) {
            // While the fast scroller is being dragged, the bubble text is left to the scroller
            // itself.
            fastScroller.setBubbleText(adapter.getSectionLabel(firstVisible));
        }

        final String lastLetter = adapter.getSectionLabel(lastVisible);

        ContactsScrollListener swipeLayoutHelper =
                getParent(ContactsScrollListener.class);
        if (swipeLayoutHelper != null) {
            // Reports true while a finger drags either the list or the fast scroller.
            swipeLayoutHelper.onScrollingChanged(
                    recyclerView.getScrollState() == RecyclerView.SCROLL_STATE_DRAGGING
                            || fastScroller.isDragging());
        }

        // At the very top, the adapter restores the rows' letter headers and the sticky header is
        // hidden.
        if (firstVisible == 0) {
            adapter.resetHeaders();
            headerView.setVisibility(View.INVISIBLE);
        } else if (adapter.getSectionLabel(firstVisible).equals(lastLetter)) {
            // First and last visible items share a letter: show it in the sticky header
            headerView.setText(lastLetter);
            headerView.setVisibility(View.VISIBLE);
            // For example, if the first and last visible labels are both "B", the sticky header
            // shows B and both rows hide their own B. If the last label were "C", the else branch
            // would show both row headers instead.
            getViewHolderAt(firstVisible).getHeaderView().setVisibility(View.INVISIBLE);
            getViewHolderAt(lastVisible).getHeaderView().setVisibility(View.INVISIBLE);
        } else {
            headerView.setVisibility(View.INVISIBLE);
            getViewHolderAt(firstVisible).getHeaderView().setVisibility(View.VISIBLE);
            getViewHolderAt(lastVisible).getHeaderView().setVisibility(View.VISIBLE);
        }

        // This holder is null once that row is no longer laid out, and the restore below is then
        // skipped.
        ContactViewHolder previousFirstVisibleViewHolder = getViewHolderAt(lastFirstPosition);
        // Restore the letter of the previous first item once the section changed
        if (previousFirstVisibleViewHolder != null
                && !adapter.getSectionLabel(lastFirstPosition).equals(adapter.getSectionLabel(firstVisible))) {
            previousFirstVisibleViewHolder.getHeaderView().setVisibility(View.VISIBLE);
        }
        // Remembered for the next callback's restore check.
        lastFirstPosition = firstVisible;
    }
}
