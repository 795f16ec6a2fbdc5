/*
 * Shows a placeholder made of one image and one message inside a vertical LinearLayout. The two
 * child views are looked up once in the constructor and kept in fields. setImage stores a resource
 * id that setVisibility later uses to load or drop the drawable. The image is drawn only while the
 * view's visibility is 0 and the configuration orientation is 1. In any other orientation
 * setVisibility clears the image and hides it.
 */
package com.orange.phone.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.orange.labs.dialler.R;

public class EmptyContentView extends LinearLayout {
    /**
     * -1 means no image has been set, and setVisibility then clears the drawable instead of
     * loading one.
     */
    private int imageResId = -1;
    private ImageView imageView;
    private TextView messageView;

    public EmptyContentView(Context context) {
        this(context, null);
    }

    public EmptyContentView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EmptyContentView(Context context, AttributeSet attrs, int defStyle) {
        this(context, attrs, defStyle, 0);
    }

    private EmptyContentView(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
        setOrientation(VERTICAL);
        ((LayoutInflater) getContext().getSystemService("layout_inflater")).inflate(R.layout.empty_content_view, this);
        // The layout is inflated with this view as its root just above, so these lookups find its
        // children. They must come after the inflate.
        this.imageView = (ImageView) findViewById(R.id.emptyListViewImage);
        this.messageView = (TextView) findViewById(R.id.emptyListViewMessage);
    }

    public void setMessage(int text) {
        this.messageView.setText(text);
        this.messageView.setVisibility(0);
    }

    public void setImage(int resourceId) {
        // The id is saved even when the image can't be shown now, so a later setVisibility(0) in
        // orientation 1 still loads it.
        this.imageResId = resourceId;
        if (getVisibility() == 0 && getResources().getConfiguration().orientation == 1) {
            this.imageView.setImageDrawable(getContext().getDrawable(resourceId));
            this.imageView.setVisibility(0);
        }
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        if (getResources().getConfiguration().orientation == 1) {
            // In orientation 1 with no image or a hidden view, the drawable is only cleared, and
            // the image view keeps its current visibility.
            if (visibility != 0 || this.imageResId == -1) {
                this.imageView.setImageDrawable(null);
                return;
            } else {
                this.imageView.setImageDrawable(getContext().getDrawable(this.imageResId));
                this.imageView.setVisibility(VISIBLE);
                return;
            }
        }
        // Outside orientation 1 the image is cleared and also set to GONE, whatever visibility was
        // asked for.
        this.imageView.setImageDrawable(null);
        this.imageView.setVisibility(GONE);
    }
}
