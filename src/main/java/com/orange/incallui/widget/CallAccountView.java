/*
 * Shows the label and picture of the call's account in child views that are looked up once
 * inflation finishes. setAccount chooses between two looks: a SIM account gets a fixed background
 * with its picture in the image view, while any other account uses the given drawable as the whole
 * background and hides the image view.
 */
package com.orange.incallui.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.orange.labs.dialler.R;

/**
 * View used to display the label and picture of the account of the call.
 */
public class CallAccountView extends LinearLayout {

    private TextView labelView;
    private ImageView pictureView;
    private View accountLayout;

    public CallAccountView(Context context) {
        this(context, null);
    }

    public CallAccountView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CallAccountView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Requires onFinishInflate to have run, since the child fields are null before it. The label
     * is set the same way in both branches; only the background and picture handling differ.
     */
    public void setAccount(String label, Drawable pictureDrawable, boolean isSimAccount) {
        labelView.setText(label);
        if (isSimAccount) {
            accountLayout.setBackground(getContext().getDrawable(R.drawable.call_screen_sim_account_background));
            pictureView.setVisibility(View.VISIBLE);
            pictureView.setImageDrawable(pictureDrawable);
        } else {
            accountLayout.setBackground(pictureDrawable);
            pictureView.setVisibility(View.GONE);
        }
    }

    public void setLabelColor(int color) {
        labelView.setTextColor(color);
    }

    /**
     * Binds the layout, label and picture children by id; setAccount and setLabelColor both depend
     * on these lookups.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        accountLayout = findViewById(R.id.callAccountLayout);
        labelView = findViewById(R.id.callAccountLabel);
        pictureView = findViewById(R.id.callAccountPicture);
    }
}
