/*
 * Builds the rows of the sphere selection popup from a private copy of the sphere list. Each row
 * shows the sphere's themed icon on a frame tinted from the sphere's colour theme, its name, and
 * an optional call count. The row for the selected sphere is disabled and gets a distinct
 * accessibility description.
 */
package com.orange.phone.sphere;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.orange.phone.themes.ThemeUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SphereAdapter extends ArrayAdapter<Sphere> {

    private List<Sphere> spheres;
    private Sphere selected;
    private Context context;
    private Map<String, Integer> counts;

    SphereAdapter(Context context, List<Sphere> spheres, Sphere selected, Map<String, Integer> counts) {
        super(context, 0, spheres);
        // getItem reads from this copy rather than from the superclass list, so later changes to
        // the caller's list don't reach the rows.
        this.spheres = new ArrayList<>(spheres);
        this.selected = selected;
        this.context = context;
        this.counts = counts;
    }

    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {
        Sphere sphere = getItem(position);

        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(getContext()).inflate(Layouts.sphereItem, parent, false);
        }

        // A new holder is built on every call, so each recycled view is looked up again rather
        // than cached.
        final ItemViewHolder h = new ItemViewHolder(view);

        if (sphere != null) {
            String title = sphere.getName();
            String id = sphere.getId2();

            h.icon.setImageDrawable(sphere.getIcon(context));
            Resources r = context.getResources();
            //get tinted background frame from its color theme
            Drawable frame = h.iconFrame.getBackground().mutate();
            // The frame drawable is mutated so that its tint applies to this view only.
            frame.setTint(ThemeUtils.getColor(context, sphere.getTint(), ColorRes.tintColor, r.getResourceName(ColorRes.tintColor)));

            h.label.setText(title);

            // Disabling the selected row keeps the current sphere from being picked again; its
            // description fills the sphere name into a format string.
            boolean isSelected = selected.equals(sphere);
            h.container.setEnabled(!isSelected);
            h.container.setContentDescription(isSelected ? context.getString(StringRes.descriptionFormatRes, sphere.getName()) : title);

            // The badge appears only when the map has an entry for this sphere's id, so a null map
            // hides every badge.
            if (counts != null && counts.containsKey(id)) {

                h.countText.setVisibility(View.VISIBLE);
                h.countText.setText(String.valueOf(counts.get(id)));
            } else {
                h.countText.setVisibility(View.GONE);
            }
        }

        return view;
    }

    @Override
    public Sphere getItem(int position) {
        return spheres.get(position);
    }
}
