/*
 * Stores the floating call view's x and y position as two integer preferences and reads them back
 * together as a Point.
 */
package com.orange.incallui.widget.utils;

import android.content.Context;
import android.graphics.Point;

import com.orange.phone.settings.PreferenceStore;

public class FloatingCallPrefs extends PreferenceStore {

    public FloatingCallPrefs(Context context) {
        super(context);
    }

    @Override
    protected String getPrefsName() {
        return "FloatingCallButton";
    }

    /**
     * With nothing stored yet, the position defaults to x 0 and y 100.
     */
    public Point getPosition() {
        int x = readInteger("floating_call_view_position_x", 0);
        int y = readInteger("floating_call_view_position_y", 100);
        return new Point(x, y);
    }

    public void setPosition(int x, int y) {
        writeInteger("floating_call_view_position_x", x);
        writeInteger("floating_call_view_position_y", y);
    }
}
