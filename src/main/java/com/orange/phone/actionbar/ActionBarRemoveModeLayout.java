/*
 * Tracks whether a drag point lies inside the layout's visible area and shows this through its
 * background color. The drag code feeds it positions through onDragOver and reads the result with
 * isDragOver.
 */
package com.orange.phone.actionbar;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.orange.labs.dialler.R;

/**
 * The drop target that replaces the action bar while a speed dial tile is dragged: a tile dropped
 * on it is removed. It lights up while the drag is over it.
 */
public class ActionBarRemoveModeLayout extends LinearLayout {

    private final Rect bounds = new Rect();
    private boolean dragOver;

    public ActionBarRemoveModeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** x and y are screen coordinates of the dragged tile. */
    public void onDragOver(int x, int y) {
        // The bounds are measured again on every move, so the test follows the layout's current
        // place on screen.
        getGlobalVisibleRect(bounds);
        setDragOver(bounds.contains(x, y));
    }

    public void onDragEnd() {
        setDragOver(false);
    }

    public boolean isDragOver() {
        return dragOver;
    }

    private void setDragOver(boolean over) {
        dragOver = over;
        setBackgroundColor(getContext().getColor(over ? R.color.cfont_08 : R.color.cbg_09));
    }
}
