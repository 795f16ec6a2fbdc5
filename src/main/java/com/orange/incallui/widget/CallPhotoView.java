/*
 * Shows a caller photo under a filter image whose transparency the caller sets through
 * setFilterAlpha. setPhoto skips all work when it is handed the drawable instance it already
 * holds.
 */
package com.orange.incallui.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.orange.labs.dialler.R;

public class CallPhotoView extends FrameLayout {

    private ImageView photoView;
    private ImageView filterView;

    public enum FilterStatus {
        NONE,
        DIALPAD_OPENED,
        WITH_PHOTO,
        WITHOUT_PHOTO
    }

    private Drawable photo;

    public CallPhotoView(Context context) {
        this(context, null, 0);
    }

    public CallPhotoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CallPhotoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Compares by reference, so an equal but distinct drawable is still applied. Passing null
     * clears the image but still marks the photo view visible.
     */
    public void setPhoto(Drawable newPhoto) {
        if (photo == newPhoto) return;
        photo = newPhoto;
        photoView.setImageDrawable(newPhoto);
        photoView.setVisibility(View.VISIBLE);
    }

    public void setFilterAlpha(float alpha) {
        filterView.setAlpha(alpha);
    }

    /**
     * Reads the image view itself rather than the photo field, so it reflects whatever drawable
     * the view currently holds.
     */
    public boolean hasNoPhoto() {
        return photoView.getDrawable() == null;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        photoView = findViewById(R.id.photo);
        filterView = findViewById(R.id.photo_filter);
    }
}
