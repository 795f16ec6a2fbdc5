/*
 * Holds the views of one frequents row and wires its gestures. A long press on the card, name,
 * label or image starts a platform drag tagged with the local state that FrequentsRecyclerView
 * checks. A tap on the image layout reports the entry as unchecked to the FavoriteCheckListener,
 * and a tap on the secondary button reports it as checked. The adapter stores each bind's avatar
 * task here so the next bind can cancel it.
 */
package com.orange.phone.speeddial.frequents;

import android.content.ClipData;
import android.os.AsyncTask;
import android.os.Build;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.orange.labs.dialler.R;
import com.orange.phone.speeddial.SpeedDialViewHolder2;
import com.orange.phone.speeddial.FavoriteCheckListener;

class FrequentsViewHolder extends SpeedDialViewHolder2 {
    /**
     * The drag carries no clip data; FrequentsRecyclerView identifies it only through the
     * local-state string.
     */
    private static final ClipData EMPTY_CLIP_DATA = ClipData.newPlainText("", "");

    TextView nameView;
    TextView phoneTypeView;
    FrameLayout imageLayout;
    ImageView imageView;
    ImageView subImageView;
    View cardView;
    View extraStrokeView;
    View secondaryButton;
    /**
     * Set by the adapter's bind and cancelled by the next bind of this holder.
     */
    AsyncTask avatarTask;
    private FavoriteCheckListener listener;

    FrequentsViewHolder(View itemView, FavoriteCheckListener listener) {
        super(itemView, SpeedDialViewHolder2.ItemType.Frequent);
        this.listener = listener;
        cardView = itemView.findViewById(R.id.speed_dial_frequents_card);
        nameView = itemView.findViewById(R.id.speed_dial_frequents_name);
        phoneTypeView = itemView.findViewById(R.id.speed_dial_frequents_phone_type);
        extraStrokeView = itemView.findViewById(R.id.frequent_content_extra_stroke);
        imageLayout = itemView.findViewById(R.id.speed_dial_frequents_image_layout);
        imageView = itemView.findViewById(R.id.speed_dial_frequents_image);
        subImageView = itemView.findViewById(R.id.speed_dial_frequents_sub_image);
        secondaryButton = itemView.findViewById(R.id.speed_dial_frequents_secondary_button);

        View.OnLongClickListener onLongClickListener = v -> {
            View.DragShadowBuilder shadowBuilder = new View.DragShadowBuilder(itemView);
            // API 24 and later use startDragAndDrop with the global flag; older versions fall back
            // to startDrag with no flags.
            if (Build.VERSION.SDK_INT >= 24) {
                itemView.startDragAndDrop(EMPTY_CLIP_DATA, shadowBuilder,
                        "DRAG_FREQUENTS_VIEWHOLDER", View.DRAG_FLAG_GLOBAL);
            } else {
                itemView.startDrag(EMPTY_CLIP_DATA, shadowBuilder,
                        "DRAG_FREQUENTS_VIEWHOLDER", 0);
            }
            return true;
        };
        cardView.setOnLongClickListener(onLongClickListener);
        nameView.setOnLongClickListener(onLongClickListener);
        phoneTypeView.setOnLongClickListener(onLongClickListener);
        imageLayout.setOnLongClickListener(onLongClickListener);

        // With no listener, taps do nothing; the entry is read when the tap happens, not when the
        // holder is built.
        View.OnClickListener unfavoriteListener = view -> {
            if (this.listener != null) {
                this.listener.onFavoriteUnchecked(this.getContactItem());
            }
        };
        imageLayout.setOnClickListener(unfavoriteListener);

        View.OnClickListener favoriteListener = view -> {
            if (this.listener != null) {
                this.listener.onFavoriteChecked(this.getContactItem());
            }
        };
        secondaryButton.setOnClickListener(favoriteListener);
    }
}
