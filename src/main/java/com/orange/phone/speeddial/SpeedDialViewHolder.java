/*
 * Holds one speed dial section row and, for its type, a reference to the single child view that
 * section needs; the other section fields stay null. The type is fixed at creation and is what the
 * drag code reads to recognise the empty row.
 */
package com.orange.phone.speeddial;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.orange.labs.dialler.R;
import com.orange.phone.speeddial.favorites.FavoritesRecyclerView;
import com.orange.phone.speeddial.frequents.FrequentsRecyclerView;

public class SpeedDialViewHolder extends RecyclerView.ViewHolder {

    public View rootView;
    public SpeedDialAdapter.SpeedDialType type;
    FrequentsRecyclerView frequentsList;
    SpeedDialEmptyView emptyView;
    FavoritesRecyclerView favoritesList;
    LinearLayout frequentsHeader;
    RelativeLayout favoritesHeader;

    /**
     * The looked-up id must exist in the layout inflated for that type; Unknown leaves every
     * section field null.
     */
    SpeedDialViewHolder(View view, SpeedDialAdapter.SpeedDialType type) {
        super(view);
        rootView = view;
        this.type = type;
        switch (type) {
            case FrequentsHeader: frequentsHeader = (LinearLayout) view.findViewById(R.id.speed_dial_frequents_header); break;
            case Frequents: frequentsList = view.findViewById(R.id.speed_dial_frequents); break;
            case FavoritesHeader: favoritesHeader = (RelativeLayout) view.findViewById(R.id.speed_dial_favorites_header); break;
            case Favorites: favoritesList = view.findViewById(R.id.speed_dial_favorites); break;
            case Empty: emptyView = (SpeedDialEmptyView) view.findViewById(R.id.speed_dial_empty); break;
        }
    }

}
