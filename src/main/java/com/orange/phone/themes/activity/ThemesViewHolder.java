/*
 * Row holder for the theme chooser. It looks up only the views of its item type, so the other
 * fields stay null. bindItem must read fields matching itemType, and both header types share the
 * category name id from one layout.
 */
package com.orange.phone.themes.activity;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.orange.labs.dialler.R;

class ThemesViewHolder extends RecyclerView.ViewHolder {

    TextView localHeaderTitle;
    RecyclerView localRecyclerView;
    RecyclerView downloadableRecyclerView;
    TextView downloadableHeaderTitle;
    LinearLayout downloadableHeaderRoot;
    View downloadableHeaderDivider;

    /**
     * Set once from the view type; bindItem switches on it to know which fields are filled.
     */
    public ThemesItemType itemType;

    ThemesViewHolder(ThemesRecyclerAdapter themesMainListAdapter,
                     View itemView, ThemesItemType itemType) {
        super(itemView);

        this.itemType = itemType;

        switch (itemType) {
            case LocalThemesHeader:
                localHeaderTitle = (TextView) itemView.findViewById(R.id.themes_choice_themeCategoryName);
                break;
            case LocalThemesItem:
                localRecyclerView = (RecyclerView) itemView.findViewById(R.id.themes_recyclerview);
                break;
            case DownloadableThemesHeader:
                downloadableHeaderRoot = (LinearLayout) itemView.findViewById(R.id.themes_choice_themeCategoryRootView);
                downloadableHeaderTitle = (TextView) itemView.findViewById(R.id.themes_choice_themeCategoryName);
                downloadableHeaderDivider = itemView.findViewById(R.id.themes_choice_themeCategoryDivider);
                break;
            case DownloadableThemesItem:
                downloadableRecyclerView = (RecyclerView) itemView.findViewById(R.id.themes_recyclerview);
                break;
        }

    }

}
