/*
 * Drives the outer speed dial list, whose rows are sections rather than data items: a frequents
 * header, a horizontal frequents list, a favorites header, a favorites grid and an empty view.
 * updateItems rebuilds the types list from the counts of the two inner adapters. That list alone
 * defines the item count, the view type (the enum ordinal) and which section each position binds.
 * Binding stores each section's view in a field, so later calls such as updateEmptyView,
 * setEmptyAlpha and the header zoom toggle can reach it. release dismisses any open picker,
 * releases the favorites adapter and clears the context.
 */
package com.orange.phone.speeddial;

import android.content.Context;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.orange.labs.dialler.R;
import com.orange.phone.dialog.CheckableItem;
import com.orange.phone.dialog.Dialog2;
import com.orange.phone.list.ContactEntry;
import com.orange.phone.settings.DialerPreferences;
import com.orange.phone.settings.FakeDialerSettings;
import com.orange.phone.settings.UserSettings;
import com.orange.phone.settings.UserSettingsManager;
import com.orange.phone.speeddial.favorites.FavoritesAdapter;
import com.orange.phone.speeddial.favorites.FavoritesRecyclerView;
import com.orange.phone.speeddial.frequents.FrequentsAdapter;
import com.orange.phone.speeddial.frequents.FrequentsItem;
import com.orange.phone.speeddial.frequents.FrequentsRecyclerView;

import java.util.ArrayList;

/**
 * Adapter that composes the speed dial screen: a horizontal list of frequents, a grid of favorites
 * and an empty view that takes up the remaining space.
 */
public class SpeedDialAdapter extends RecyclerView.Adapter {

    /**
     * getItemViewType sends the ordinal as the view type, and onCreateViewHolder turns it back
     * into the constant, so both sides stay consistent if constants are reordered; updateItems
     * never adds Unknown.
     */
    public enum SpeedDialType {
        FrequentsHeader, Frequents, FavoritesHeader, Favorites, Empty, Unknown;
    }

    private FrequentsAdapter frequentsAdapter;
    private FrequentsRecyclerView frequentsList;
    private FavoritesAdapter favoritesAdapter;
    private FavoritesRecyclerView favoritesList;

    private RecyclerView recyclerView;

    /**
     * Ordered section list for the current state, rebuilt by updateItems and indexed by adapter
     * position everywhere else.
     */
    private ArrayList types = new ArrayList();

    private SpeedDialEmptyView emptyView;
    private LinearLayout frequentsHeader;
    private RelativeLayout favoritesHeader;

    /**
     * Set by AddFavoriteClickHandler while the picker is open and reset to null by its dismiss
     * listener; release() dismisses it if it is showing.
     */
    Dialog2 pickerDialog;
    /**
     * Given to the empty view in updateEmptyView so that its create action opens the picker.
     */
    private OnAddFavoriteListener emptyClickListener = new AddFavoriteClickHandler(this);

    /**
     * AddFavoriteClickHandler reads this for analytics and the dialog; release() sets it to null.
     */
    Context context;

    /**
     * Ids equal positions, so an id follows a row's position rather than its section.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    private OnItemBoundListener itemBoundListener;

    /**
     * Both inner adapters are created here and no shown code sets them back to null; the favorites
     * adapter gets a reference back to this adapter.
     */
    public SpeedDialAdapter(Context context, OnItemBoundListener itemBoundListener) {
        this.itemBoundListener = itemBoundListener;
        frequentsAdapter = new FrequentsAdapter(context);
        favoritesAdapter = new FavoritesAdapter(this, context);
        this.context = context;
    }

    final ArrayList getFrequentContacts() {
        // picker items built from the frequents that have a lookup key and a suggestion of type 2
        ArrayList<ContactEntry> col = (ArrayList<ContactEntry>) getFrequentsAdapter().getItems();
        ArrayList<CheckableItem> pickerItems = new ArrayList<>();
        for (ContactEntry c : col) {
            if (c.hasLookupKey() && c.suggestion.type == 2) {
                // A new list of new items is built on every call, so checked flags set in one
                // picker are not carried into the next.
                FrequentsItem item = new FrequentsItem(c.name, c.phoneNumber, c.lookupUri, true);
                pickerItems.add(item);
            }
        }
        return pickerItems;
    }

    /**
     * Rebuilds the whole filtered list just to count it; 4 qualifying frequents give true, 3 give
     * false.
     */
    private boolean hasEnoughFrequents() {
        return getFrequentContacts().size() >= 4;
    }


    /**
     * Returns early while favorites exist or the empty row has not been bound yet. Otherwise it
     * chooses a mode, hands it and the add-favorite handler to the empty view, and resizes the
     * view to fill the height the other rows leave.
     */
    private void updateEmptyView() {
        int frequentsCount = frequentsAdapter == null ? 0 : frequentsAdapter.getItemCount();
        boolean hasFavorites = favoritesAdapter != null && favoritesAdapter.getItemCount() > 0;
        if (hasFavorites || emptyView == null) {
            return;
        }

        SpeedDialEmptyView.EmptyMode mode;
        // With no frequents the only mode is SIMPLE; CREATE_FAVORITE needs either the tutorial
        // flag plus reminders in the frequents adapter, or fake create mode.
        if (frequentsCount == 0) {
            mode = SpeedDialEmptyView.EmptyMode.SIMPLE;
        } else if ((DialerPreferences.getInstance().shouldDisplayFavoriteCreationFromSuggestedContactsTutorial() && null != frequentsAdapter && frequentsAdapter.hasReminders()) || FakeDialerSettings.getInstance().isFakeCreateFavoriteMode()) {
            mode = SpeedDialEmptyView.EmptyMode.CREATE_FAVORITE;
        } else {
            // This branch runs only with a non-zero count, so a positive count gives DRAG.
            mode = frequentsCount < 0 ? SpeedDialEmptyView.EmptyMode.SIMPLE : SpeedDialEmptyView.EmptyMode.DRAG;
        }

        emptyView.setMode(mode, emptyClickListener);
        resizeEmptyView(emptyView);

    }

    /**
     * The zoom control is hidden while the empty row is shown. Otherwise its icon follows the
     * current size (medium shows zoom-in), and a click switches between MEDIUM and HIGH, then
     * refreshes the whole list so that rebinding picks up the new size.
     */
    private void bindFavoritesHeader() {
        if (favoritesHeader == null) {
            return;
        }
        FrameLayout zoomLayout = (FrameLayout) favoritesHeader.findViewById(R.id.speed_dial_favorites_header_zoom_container);
        ImageView zoomIcon = (ImageView) favoritesHeader.findViewById(R.id.speed_dial_favorites_header_zoom);
        if (isEmptyShown()) {
            zoomLayout.setVisibility(View.GONE);
        } else {
            zoomLayout.setVisibility(View.VISIBLE);
            final UserSettingsManager settingsManager = UserSettingsManager.getInstance();
            zoomIcon.setImageResource(settingsManager.isMediumFavoriteDisplay() ? R.drawable.ic_zoomin : R.drawable.ic_zoomout);
            zoomLayout.setOnClickListener(v -> {
                // toggle zoom
                settingsManager.setFavoritesDisplayMode(
                        settingsManager.isMediumFavoriteDisplay()
                                ? UserSettings.FavoriteDisplayMode.HIGH
                                : UserSettings.FavoriteDisplayMode.MEDIUM);
                // impact number of columns
                SpeedDialAdapter.this.notifyDataSetChanged();
            });
        }
    }

    /**
     * Reads the context through recyclerView, so onAttachedToRecyclerView must have run first; the
     * title depends on whether suggested calls are displayed.
     */
    private void bindFrequentsHeader() {
        if (frequentsHeader == null) {
            return;
        }
        TextView textView = (TextView) frequentsHeader.findViewById(R.id.speed_dial_frequents_header_text);
        if (UserSettingsManager.getInstance().isSuggestedCallsDisplayed()) {
            textView.setText(recyclerView.getContext().getString(R.string.favorites_suggestedCalls_category));
        } else {
            textView.setText(recyclerView.getContext().getString(R.string.favorites_suggestedCalls_category_reminders));
        }
    }

    /**
     * A position outside the current types list throws IndexOutOfBoundsException.
     */
    public SpeedDialAdapter.SpeedDialType getType(int position) {
        return (SpeedDialAdapter.SpeedDialType) types.get(position);
    }

    public void release() {
        if (pickerDialog != null && pickerDialog.isShowing()) {
            pickerDialog.dismiss();
        }
        if (favoritesAdapter != null) {
            favoritesAdapter.release();
        }
        // After this, anything that reads context, such as the add-favorite handler, gets null.
        context = null;
    }

    /**
     * Order is fixed: frequents header and list, favorites header, favorites grid, empty. Example:
     * frequents without favorites gives FrequentsHeader, Frequents, FavoritesHeader, Empty;
     * neither gives only Empty; favorites alone gives FavoritesHeader, Favorites.
     */
    public void updateItems() {
        types.clear();

        boolean hasFrequents = frequentsAdapter != null && frequentsAdapter.getItemCount() > 0;
        boolean hasFavorites = favoritesAdapter != null && favoritesAdapter.getItemCount() > 0;
        if (hasFrequents) {
            types.add(SpeedDialAdapter.SpeedDialType.FrequentsHeader);
            types.add(SpeedDialAdapter.SpeedDialType.Frequents);
        }
        if (hasFrequents || hasFavorites) {
            types.add(SpeedDialAdapter.SpeedDialType.FavoritesHeader);
        }
        if (favoritesAdapter != null && favoritesAdapter.getItemCount() > 0) {
            types.add(SpeedDialAdapter.SpeedDialType.Favorites);
        }
        // The empty row is present exactly when there are no favorites, which is also the only
        // time the tutorial flag may be switched on.
        if (!hasFavorites) {
            types.add(SpeedDialAdapter.SpeedDialType.Empty);
            maybeShowTutorial();
        }

        // A full refresh is used because any section can appear or vanish between two calls.
        SpeedDialAdapter.this.notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder c0, int position) {
        // Every holder comes from onCreateViewHolder, so the cast holds.
        bindItem((SpeedDialViewHolder) c0, position);
    }

    /**
     * Turns the tutorial flag on once: only when it is still off, the favorite screen threshold is
     * reached and at least four frequents qualify. Nothing here clears it again, and the refresh
     * lets the empty view switch to the create prompt when the frequents also have reminders.
     */
    void maybeShowTutorial() {
        DialerPreferences dialerPreferences = DialerPreferences.getInstance();
        if (!dialerPreferences.shouldDisplayFavoriteCreationFromSuggestedContactsTutorial()
                && dialerPreferences.isFavoriteScreenThresholdReached()
                && hasEnoughFrequents()) {
            dialerPreferences.setShouldDisplayFavoriteCreationFromSuggestedContactsTutorial(true);
            SpeedDialAdapter.this.notifyDataSetChanged();
        }
    }

    /**
     * Each branch stores its section view in a field for later updates. A new layout manager is
     * set on every bind, so for the favorites grid the column count is recomputed each time, which
     * is how the zoom toggle takes effect.
     */
    public void bindItem(SpeedDialViewHolder holder, int position) {

        SpeedDialAdapter.SpeedDialType type = (SpeedDialAdapter.SpeedDialType) types.get(position);

        if (type == SpeedDialAdapter.SpeedDialType.Frequents) {
            LinearLayoutManager layoutManager = new LinearLayoutManager(holder.rootView.getContext(), RecyclerView.HORIZONTAL, false);
            holder.frequentsList.setLayoutManager(layoutManager);
            holder.frequentsList.setHasFixedSize(true);
            holder.frequentsList.setAdapter(frequentsAdapter);
            frequentsList = holder.frequentsList;
        } else if (type == SpeedDialAdapter.SpeedDialType.Favorites) {
            GridLayoutManager layoutManager = new GridLayoutManager(holder.rootView.getContext(), computeFavoritesColumns(holder.rootView.getContext()));
            holder.favoritesList.setLayoutManager(layoutManager);
            holder.favoritesList.setAdapter(favoritesAdapter);
            favoritesList = holder.favoritesList;
        } else if (type == SpeedDialAdapter.SpeedDialType.Empty) {
            emptyView = holder.emptyView;
            updateEmptyView();
        } else if (type == SpeedDialAdapter.SpeedDialType.FrequentsHeader) {
            frequentsHeader = holder.frequentsHeader;
            bindFrequentsHeader();
        } else if (type == SpeedDialAdapter.SpeedDialType.FavoritesHeader) {
            favoritesHeader = holder.favoritesHeader;
            bindFavoritesHeader();
        }

        // Runs for every row, after the section-specific work.
        itemBoundListener.onItemBound(position);
    }

    @Override
    public SpeedDialViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        LayoutInflater inflater = (LayoutInflater) viewGroup.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View view = null;
        // viewType is always an ordinal produced by getItemViewType, so indexing values() recovers
        // the section.
        SpeedDialAdapter.SpeedDialType type = SpeedDialAdapter.SpeedDialType.values()[viewType];

        switch (type) {
            case FrequentsHeader:
                view = inflater.inflate(R.layout.od_speed_dial_frequents_header, viewGroup, false);
                break;
            case Frequents:
                view = inflater.inflate(R.layout.od_speed_dial_frequents, viewGroup, false);
                break;
            case FavoritesHeader:
                view = inflater.inflate(R.layout.od_speed_dial_favorites_header, viewGroup, false);
                break;
            case Favorites:
                view = inflater.inflate(R.layout.od_speed_dial_favorites, viewGroup, false);
                break;
            case Empty:
                view = inflater.inflate(R.layout.od_speed_dial_empty_view, viewGroup, false);
                break;
        }
        // The holder keeps its type so that drag code can tell the empty row apart without
        // consulting the adapter.
        return new SpeedDialViewHolder(view, type);
    }

    @Override
    public int getItemCount() {
        return types.size();
    }

    @Override
    public int getItemViewType(int position) {
        return ((SpeedDialAdapter.SpeedDialType) types.get(position)).ordinal();
    }

    /**
     * Fits as many measured items as the display width allows, drops one when the leftover space
     * per column is below the grid spacing, and enforces at least 3 in medium mode. Example with
     * width 1080 and spacing 40: item 300 gives 3 columns, leftover 180, 60 per column, so 3 stay;
     * item 340 gives 3 columns, leftover 60, 20 per column, so it drops to 2, which medium mode
     * raises back to 3.
     */
    private int computeFavoritesColumns(Context context) {
        // inflate a throwaway item to measure its actual width
        View item = View.inflate(context, R.layout.od_speed_dial_favorites_item, null);
        RelativeLayout layout = item.findViewById(R.id.speed_dial_favorites_card);
        FrameLayout frameLayout = item.findViewById(R.id.speed_dial_favorites_image_layout);
        ViewGroup.LayoutParams layoutParams = layout.getLayoutParams();
        ViewGroup.LayoutParams fLayoutParams = frameLayout.getLayoutParams();
        final UserSettingsManager settingsManager = UserSettingsManager.getInstance();
        Pair<Integer, Integer> pair = settingsManager.getFavoriteDisplaySizes();
        layoutParams.width = pair.first;
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        fLayoutParams.height = fLayoutParams.width = pair.second;
        layout.setLayoutParams(layoutParams);
        frameLayout.setLayoutParams(fLayoutParams);
        // A measure spec of 0 is UNSPECIFIED with size 0, so the item takes the width it asks for.
        item.measure(0, 0);
        int itemWidth = item.getMeasuredWidth();
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        int hSpacing = context.getResources().getDimensionPixelSize(R.dimen.favorites_grid_spacing);
        int screenWidth = dm.widthPixels;
        // Integer division rounds down, and the width is that of the whole display, not of the
        // list.
        int nColumns = Math.max(1, screenWidth / itemWidth);
        int sumSpace = screenWidth - itemWidth * nColumns;
        // At least one column is kept, even when an item is wider than the screen.
        if (nColumns > 1 && (sumSpace / nColumns) < hSpacing) {
            nColumns--;
        }
        // Medium mode raises the count to 3 even when fewer items fit the width.
        if (settingsManager.isMediumFavoriteDisplay() && nColumns < 3) {
            nColumns = 3;
        }
        return nColumns;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        this.recyclerView = recyclerView;
    }

    /**
     * Called by drag code to dim the empty row; it does nothing until that row has been bound.
     */
    void setEmptyAlpha(float alpha) {
        if (emptyView != null) {
            emptyView.setAlpha(alpha);
        }
    }

    /**
     * Only rows the layout manager currently holds are counted, so rows off screen or not yet laid
     * out add nothing. Example with minimum 400 and list height 1500: other rows taking 600 give
     * the empty view 900 px; other rows taking 1200 leave 300, which is not above 400, so it wraps
     * its content.
     */
    private void resizeEmptyView(View emptyView) {

        if (emptyView == null) {
            return;
        }

        // sum the heights of the other rows so that the empty view can take up the remaining space
        int otherHeight = 0;
        for (int i = 0; i < types.size(); i++) {
            Rect rec = new Rect();
            View v = recyclerView.getLayoutManager().findViewByPosition(i);
            if (v != null && types.get(i) != SpeedDialAdapter.SpeedDialType.Empty) {
                recyclerView.getLayoutManager().getDecoratedBoundsWithMargins(v, rec);
                otherHeight += rec.height();
            }
        }

        int minimumHeight = recyclerView.getResources().getDimensionPixelSize(R.dimen.favorites_empty_min);
        int emptyHeight = recyclerView.getHeight() - otherHeight;

        if (emptyHeight > minimumHeight) {
            emptyView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, emptyHeight));
        } else {
            emptyView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }

    /**
     * True exactly when the last updateItems found no favorites.
     */
    boolean isEmptyShown() {
        return types.contains(SpeedDialAdapter.SpeedDialType.Empty);
    }

    FrequentsAdapter getFrequentsAdapter() {
        return frequentsAdapter;
    }

    /**
     * Null until a Frequents row has been bound; the same holds for the favorites list below.
     */
    FrequentsRecyclerView getFrequentsList() {
        return frequentsList;
    }

    FavoritesRecyclerView getFavoritesList() {
        return favoritesList;
    }

    FavoritesAdapter getFavoritesAdapter() {
        return favoritesAdapter;
    }
}
