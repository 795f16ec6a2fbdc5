/*
 * Displays an image and a name for the companion call in two child views bound once inflation
 * finishes.
 */
package com.orange.incallui.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.orange.labs.dialler.R;

/**
 * View used display information about the companion call.
 */
public class CompanionCallView extends LinearLayout {

    private ImageView companionImage;
    private TextView companionText;

    public CompanionCallView(Context context) {
        this(context, null, 0);
    }

    public CompanionCallView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CompanionCallView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Sets both values as given without checks; onFinishInflate must have run first, or the fields
     * are still null.
     */
    public void setCompanion(Drawable companionDrawable, String companionName) {
        companionImage.setImageDrawable(companionDrawable);
        companionText.setText(companionName);
    }

    /**
     * Looks up the image and text children by id from the inflated layout.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        companionImage = findViewById(R.id.companion_image);
        companionText = findViewById(R.id.companion_text);
    }
}
