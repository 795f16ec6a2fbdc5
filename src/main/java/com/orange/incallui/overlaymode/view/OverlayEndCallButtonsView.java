/*
 * Builds the overlay's end-of-call action bar entirely in the constructor. It inflates
 * overlay_end_call_buttons into itself and shows the endcall_button_main view. It then tints the
 * ripple of four action buttons with one colour and reformats four labels. Inflation must come
 * first, because every later step finds its views with findViewById.
 */
package com.orange.incallui.overlaymode.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.RippleDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.orange.labs.dialler.R;

public class OverlayEndCallButtonsView extends LinearLayout {

    public OverlayEndCallButtonsView(Context context) {
        this(context, null);
    }

    public OverlayEndCallButtonsView(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public OverlayEndCallButtonsView (Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.overlay_end_call_buttons, this, true);

        findViewById(R.id.endcall_button_main).setVisibility(View.VISIBLE);

        applyRippleColor(context);
        formatLabels();
    }

    private void formatLabels() {
        int[] textsId = new int[] { R.id.endcall_recall_label, R.id.endcall_message_label, R.id.endcall_reminder_label, R.id.endcall_contact_text };

        for (int textId : textsId) {
            TextView text = findViewById(textId);
            resetLabelMargins(text);
            capitalizeLabel(text);
        }
    }

    /**
     * The cast requires each label's layout params to be LinearLayout params; passing them back
     * through setLayoutParams makes the zeroed margins take effect in the next layout.
     */
    private void resetLabelMargins(TextView text) {
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) text.getLayoutParams();
        params.topMargin = 0;
        params.bottomMargin = 0;
        text.setLayoutParams(params);
    }

    /**
     * Sentence-cases the label: first character upper case, the rest lower case, so 'RECALL'
     * becomes 'Recall'; both conversions use the default locale.
     */
    private void capitalizeLabel(TextView text) {
        String label = text.getText().toString();
        String capitalizedLabel = label.substring(0, 1).toUpperCase() + label.substring(1).toLowerCase();
        text.setText(capitalizedLabel);
    }

    /**
     * Only backgrounds that are RippleDrawables get the new colour; other backgrounds stay as they
     * are. ColorStateList.valueOf holds one colour, so each ripple uses cbg_04 in every state.
     */
    private void applyRippleColor(Context context) {
        int[] rippleDrawableIds = new int[] { R.id.endcall_recall, R.id.endcall_message, R.id.endcall_reminder, R.id.endcall_contact };
        int color = context.getColor(R.color.cbg_04);
        ColorStateList colorStateList = ColorStateList.valueOf(color);

        for (int rippleDrawableId : rippleDrawableIds) {
            View view = findViewById(rippleDrawableId);
            Drawable drawable = view.getBackground();
            if (drawable instanceof RippleDrawable) {
                ((RippleDrawable)drawable).setColor(colorStateList);
            }
        }
    }
}
