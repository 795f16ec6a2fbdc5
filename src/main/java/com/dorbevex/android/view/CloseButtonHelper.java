/*
 * Adds a close icon to an in-app card. The icon is wrapped in a full-width RelativeLayout so it
 * pins to the top-right corner, and a click is forwarded through InAppCloseListener to the
 * layout's campaign adapter.
 */
package com.dorbevex.android.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.cardview.widget.CardView;

import com.dorbevex.android.DrawableIds;
import com.dorbevex.android.ViewIds;

public class CloseButtonHelper {

    static void addCloseButton(InAppLayout inAppLayout, CardView cardView) {
        View.OnClickListener onClickListener = new InAppCloseListener(inAppLayout);
        attachCloseButton(cardView, onClickListener);
    }

    private static void attachCloseButton(ViewGroup viewGroup, View.OnClickListener onClickListener) {
        ImageView closeButton = createCloseButton(viewGroup.getContext(), onClickListener);
        addToGroup(viewGroup, closeButton);
    }

    private static ImageView createCloseButton(Context context, View.OnClickListener onClickListener) {
        ImageView closeButton = new ImageView(context);
        closeButton.setImageResource(DrawableIds.closeIcon);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(-2, -2);
        // Rules 11 and 10 are RelativeLayout.ALIGN_PARENT_RIGHT and ALIGN_PARENT_TOP, and -1 is
        // RelativeLayout.TRUE, which places the icon at the top-right.
        params.addRule(11, -1);
        params.addRule(10, -1);
        closeButton.setLayoutParams(params);
        closeButton.setOnClickListener(onClickListener);
        closeButton.setId(ViewIds.closeButton);
        return closeButton;
    }

    private static void addToGroup(ViewGroup viewGroup, ImageView closeButton) {
        // The wrapper is needed because the alignment rules only take effect inside a
        // RelativeLayout. Added after the web view, the wrapper is drawn above it within the card.
        RelativeLayout layout = new RelativeLayout(closeButton.getContext());
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(-1, -2);
        layout.addView(closeButton);
        viewGroup.addView(layout, params);
    }
}
