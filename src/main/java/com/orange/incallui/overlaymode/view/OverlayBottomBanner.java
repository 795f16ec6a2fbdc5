/*
 * Bottom banner for the overlay that inflates overlay_banner_bottom into itself during
 * construction and fills its name label with the app_alternative_name string; it keeps no state.
 */
package com.orange.incallui.overlaymode.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.orange.labs.dialler.R;

public class OverlayBottomBanner extends RelativeLayout {

    public OverlayBottomBanner(Context context) {
        this(context, null);
    }

    public OverlayBottomBanner(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public OverlayBottomBanner (Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Attaching to this view puts the layout's views in this view's hierarchy, so findViewById
        // below can reach the label.
        inflater.inflate(R.layout.overlay_banner_bottom, this, true);

        TextView greyBanner = findViewById(R.id.overlay_banner_orange_name);
        int orangeName = R.string.app_alternative_name;

        greyBanner.setText(orangeName);
    }
}
