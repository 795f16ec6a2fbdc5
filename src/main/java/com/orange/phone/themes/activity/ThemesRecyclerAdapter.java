/*
 * Outer list for the theme chooser: a fixed four-row layout of a header and nested list for
 * installed themes, then the same for downloadable ones. Each nested RecyclerView gets its own
 * child adapter. Both child adapters share the caller's ThemeActionListener and one
 * ThemeImageRequestListener. Later add and remove calls go straight to the child adapters. The
 * downloadable header is shown only while its adapter has themes.
 */
package com.orange.phone.themes.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.orange.labs.dialler.R;

import java.util.ArrayList;
import java.util.List;

public class ThemesRecyclerAdapter extends RecyclerView.Adapter {

    static final String TAG = "D";

    private Context context;
    /**
     * Row order is fixed here, so position 0 is always the local header and position 3 always the
     * downloadable list.
     */
    private List itemTypes;
    private DownloadableThemesAdapter downloadableAdapter;
    private LocalThemesAdapter localAdapter;

    /**
     * Captured the first time the downloadable header binds; it stays null until then, which is
     * why the add and remove methods check it.
     */
    private LinearLayout headerRoot;

    ThemesRecyclerAdapter(Context context, List localThemes, List downloadableThemes, ThemeActionListener listener) {
        this.context = context;

        itemTypes = new ArrayList(4);
        itemTypes.add(ThemesItemType.LocalThemesHeader);
        itemTypes.add(ThemesItemType.LocalThemesItem);
        itemTypes.add(ThemesItemType.DownloadableThemesHeader);
        itemTypes.add(ThemesItemType.DownloadableThemesItem);

        ThemeImageRequestListener imageRequestListener = new ThemeImageRequestListener(this);

        localAdapter = new LocalThemesAdapter(this.context, localThemes, listener, imageRequestListener);
        downloadableAdapter = new DownloadableThemesAdapter(this.context, downloadableThemes, listener, imageRequestListener);
    }

    /**
     * Fills a holder by its stored item type. Only the fields that ThemesViewHolder looked up for
     * that type are used.
     */
    public void bindItem(ThemesViewHolder holder, int position) {
        ThemesItemType itemType = holder.itemType;

        switch (itemType) {
            case LocalThemesHeader:
                holder.localHeaderTitle.setText(R.string.themes_myThemes_category);
                break;

            case LocalThemesItem:
                // A new vertical layout manager is set on each bind, and the same child adapter
                // instance is reattached.
                LinearLayoutManager llm = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
                holder.localRecyclerView.setLayoutManager(llm);

                holder.localRecyclerView.setAdapter(localAdapter);
                break;

            case DownloadableThemesHeader:
                holder.downloadableHeaderDivider.setVisibility(View.VISIBLE);
                holder.downloadableHeaderTitle.setText(R.string.themes_downloadNewThemes_category);
                headerRoot = holder.downloadableHeaderRoot;
                // The header is hidden when there are no downloadable themes at bind time;
                // addDownloadableTheme makes it visible again.
                if (downloadableAdapter.isEmpty())
                    headerRoot.setVisibility(View.GONE);

                break;

            case DownloadableThemesItem:
                LinearLayoutManager llm2 = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
                holder.downloadableRecyclerView.setLayoutManager(llm2);
                holder.downloadableRecyclerView.setAdapter(downloadableAdapter);
                break;
        }
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        bindItem((ThemesViewHolder) holder, position);
    }

    @Override
    public int getItemCount() {
        return itemTypes.size();
    }

    @Override
    public int getItemViewType(int item) {
        // The view type is the enum ordinal, and onCreateViewHolder maps it back with
        // values()[viewType], so the two must stay in step.
        return ((ThemesItemType) itemTypes.get(item)).ordinal();
    }

    @Override
    public ThemesViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        LayoutInflater myInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View myView = null;
        ThemesItemType itemType = ThemesItemType.values()[viewType];

        switch (itemType) {
            case LocalThemesHeader:
            case DownloadableThemesHeader:
                // Both headers share one layout; only the downloadable header uses its root and
                // divider views.
                myView = myInflater.inflate(R.layout.themes_choice_list_item_header, parent, false);
                break;
            case LocalThemesItem:
                myView = myInflater.inflate(R.layout.themes_choice_recyclerview, parent, false);
                break;
            case DownloadableThemesItem:
                myView = myInflater.inflate(R.layout.themes_choice_recyclerview, parent, false);
                break;
        }

        return new ThemesViewHolder(this, myView, itemType);
    }

    /**
     * Removes the theme from the installed list.
     */
    void updateLocalTheme(Theme theme) {
        localAdapter.removeTheme(theme);
    }

    void addLocalTheme(Theme theme) {
        localAdapter.addTheme(theme);
    }

    /**
     * Shows the header before the first theme goes into an empty list, so the new row does not
     * appear without its title.
     */
    void addDownloadableTheme(Theme theme) {
        if (downloadableAdapter.isEmpty()) {
            if (headerRoot != null) {
                headerRoot.setVisibility(View.VISIBLE);
            }

        }
        downloadableAdapter.addTheme(theme);
    }

    /**
     * Hides the header once the last downloadable theme is removed.
     */
    void removeDownloadableTheme(Theme theme) {
        downloadableAdapter.removeTheme(theme);
        if (downloadableAdapter.isEmpty()) {
            if (headerRoot != null) {
                headerRoot.setVisibility(View.GONE);
            }
        }
    }

    ArrayList getDownloadableThemes() {
        return downloadableAdapter.getThemes();
    }


    ArrayList getLocalThemes() {
        return localAdapter.getThemes();
    }

}
