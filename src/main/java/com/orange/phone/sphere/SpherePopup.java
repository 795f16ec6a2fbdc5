/*
 * Builds and shows the sphere picker as a ListPopupWindow anchored to a view. The constructor does
 * all the work and show is the entry point. It walks the sphere names the manager reports and
 * collects each sphere. It notes the one identical to the current sphere and sizes the popup to
 * the widest row estimate. Clicking a different sphere notifies the listener and closes the popup.
 */
package com.orange.phone.sphere;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ListPopupWindow;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

class SpherePopup {

    private Sphere selected;

    private SpherePopup(final Context context, final SelectionListener listener, View anchorView, Map<String, Integer> callCounts) {

        SphereManager manager = SphereManager.getInstance();
        selected = manager.getCurrentSphere();


        final List<Sphere> spheres = new ArrayList<>();
        Sphere sphereFixed = null;
        Set<String> sphereNames = manager.getSphereNames();
        final ListPopupWindow listPopupWindow = new ListPopupWindow(context);
        List<Sphere> sphereList = new ArrayList<>();

        final float fontScale = context.getResources().getConfiguration().fontScale;
        final float screenDensity = context.getResources().getDisplayMetrics().density;
        // horizontal margins and paddings around the label, in dp
        final float marginsDP = 104.0F * screenDensity;

        float maxWidth = 0;

        for (String sphereName : sphereNames) {
            Sphere sphere = manager.getSphereByName(sphereName);
            // Identity comparison: only the same instance the manager returns as current is passed
            // to the adapter as selected.
            if (sphere == selected) {
                sphereFixed = sphere;
            }
            sphereList.add(sphere);
            spheres.add(sphere);

            Paint paint = new Paint();
            // Approximates the row text at 20 scaled pixels, honouring both screen density and the
            // user's font scale.
            paint.setTextSize(20.0F * screenDensity * fontScale);

            String text = sphere.getName() == null ? "" : sphere.getName();
            Rect bounds = new Rect();

            paint.getTextBounds(text, 0, text.length(), bounds);

            final Drawable icon = context.getDrawable(sphere.getIconRes());
            // Row width is text width plus icon minimum width plus the 104 dp margin; e.g. density
            // 2, font scale 1, 150 px of text and a 48 px icon give 150 + 48 + 208 = 406 px.
            final float boxWidth = paint.measureText(text) + icon.getMinimumWidth() + marginsDP;

            if (maxWidth < boxWidth) {
                maxWidth = boxWidth;
            }
        }

        listPopupWindow.setAdapter(new SphereAdapter(context.getApplicationContext(), sphereList, sphereFixed, callCounts));
        listPopupWindow.setAnchorView(anchorView);
        listPopupWindow.setContentWidth((int) maxWidth);
        listPopupWindow.setOnItemClickListener((parent, view, position, id) -> {
            // Clicking the already-current sphere does nothing and leaves the popup open.
            if (spheres.get(position) != selected) {
                listener.onSphereSelected(spheres.get(position));
                listPopupWindow.dismiss();
            }
        });
        listPopupWindow.show();
    }

    static void show(Context context, View anchorView, SelectionListener listener, Map<String, Integer> callCounts) {
        new SpherePopup(context, listener, anchorView, callCounts);
    }
}
