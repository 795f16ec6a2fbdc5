/*
 * A frame layout that hands drag events its children leave unhandled to the host activity.
 * Children get the first chance through the normal dispatch. Only when none of them handles the
 * event is onDragSpeedDial asked, with this layout as the source view. setActivity must be called
 * before any unhandled drag reaches this view, since the field starts as null.
 */
package com.orange.phone.speeddial;

import android.content.Context;
import android.util.AttributeSet;
import android.view.DragEvent;
import android.widget.FrameLayout;

import com.orange.phone.DialtactsActivity;

public class SpeedDialDragLayout extends FrameLayout {

    private DialtactsActivity dialtactsActivity;

    public SpeedDialDragLayout(Context context) {
        super(context);
    }

    public SpeedDialDragLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SpeedDialDragLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public SpeedDialDragLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public void setActivity(DialtactsActivity activity) {
        dialtactsActivity = activity;
    }

    @Override
    public boolean dispatchDragEvent(DragEvent event) {
        boolean handled = super.dispatchDragEvent(event);

        if (!handled) {
            handled = dialtactsActivity.onDragSpeedDial(this, event);
        }

        return handled;
    }

}
