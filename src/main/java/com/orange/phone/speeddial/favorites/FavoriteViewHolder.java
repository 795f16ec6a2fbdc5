/*
 * Holds the views of one favorite cell and wires its gestures. A long press on the card, name,
 * phone type or image starts a drag. A tap on the image reports the contact as unchecked, and a
 * tap on the secondary button reports it as checked, both through the FavoriteCheckListener given
 * at construction. The drag tag and empty clip are shared with FavoriteDragListener and with the
 * start check in FavoritesRecyclerView.
 */
package com.orange.phone.speeddial.favorites;

import android.content.ClipData;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.orange.labs.dialler.R;
import com.orange.phone.speeddial.FavoriteCheckListener;
import com.orange.phone.speeddial.SpeedDialViewHolder2;

public class FavoriteViewHolder extends SpeedDialViewHolder2 {
    /**
     * Passed as the drag's local state; FavoritesRecyclerView accepts a drag only when the local
     * state equals this string.
     */
    static final String START_DRAG_TAG = "DRAG_FAVORITES_VIEWHOLDER";
    static final ClipData EMPTY_CLIP_DATA = ClipData.newPlainText("", "");
    public TextView nameView;
    public TextView phoneTypeView;
    public ImageView contactImage;
    public ImageView subImage;
    public FrameLayout imageLayout;
    public View cardView;
    public View secondaryButton;
    /**
     * These listeners are built before the constructor body assigns favoritesListener. That works
     * because the click listeners read it only when a click happens.
     */
    private View.OnLongClickListener longClickListener = new FavoriteDragListener(this);
    private View.OnClickListener imageClickListener = new ImageClickListener(this);
    private View.OnClickListener secondaryClickListener = new SecondaryButtonClickListener(this);
    FavoriteCheckListener favoritesListener;

    public FavoriteViewHolder(View view, FavoriteCheckListener favoriteCheckListener) {
        super(view, SpeedDialViewHolder2.ItemType.Favorite);
        this.favoritesListener = favoriteCheckListener;
        // The card and the secondary button must be RelativeLayouts in the inflated layout, or
        // these casts throw.
        this.cardView = (RelativeLayout) view.findViewById(R.id.speed_dial_favorites_card);
        this.nameView = (TextView) view.findViewById(R.id.speed_dial_favorites_name);
        this.phoneTypeView = (TextView) view.findViewById(R.id.speed_dial_favorites_phone_type);
        this.imageLayout = (FrameLayout) view.findViewById(R.id.speed_dial_favorites_image_layout);
        this.contactImage = (ImageView) view.findViewById(R.id.speed_dial_favorites_image);
        this.subImage = (ImageView) view.findViewById(R.id.speed_dial_favorites_sub_image);
        this.secondaryButton = (RelativeLayout) view.findViewById(R.id.speed_dial_favorites_secondary_button);
        this.cardView.setOnLongClickListener(this.longClickListener);
        this.nameView.setOnLongClickListener(this.longClickListener);
        this.phoneTypeView.setOnLongClickListener(this.longClickListener);
        this.imageLayout.setOnLongClickListener(this.longClickListener);
        this.imageLayout.setOnClickListener(this.imageClickListener);
        this.secondaryButton.setOnClickListener(this.secondaryClickListener);
    }
}
