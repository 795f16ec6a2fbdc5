package com.orange.phone.themes;

import android.content.Context;
import android.util.AttributeSet;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;

import com.orange.phone.util.ThemeUtils;

/**
 * The purpose of this Factory class is to wrap views corresponding to the
 * widgets in {@link ThemedLayoutInflater#widgetClassMap} in a Themed view.
 * If the view is not in {@link ThemedLayoutInflater#widgetClassMap}, there returns
 * the view corresponding to the widget.
 */
final class ThemedLayoutFactory implements LayoutInflater.Factory2 {

    final ThemedLayoutInflater owner;
    final LayoutInflater inflater;

    ThemedLayoutFactory(ThemedLayoutInflater owner, LayoutInflater inflater) {
        this.owner = owner;
        this.inflater = inflater;
    }

    @Override
    public View onCreateView(View parent, String name, final Context context,
                             final AttributeSet attrs) {
        // Stays null on the caught errors, letting the inflater fall back to its own view
        // creation.
        View view = null;
        try {
            if (ThemedLayoutInflater.widgetClassMap.containsKey(name)) {
                // Maps a widget name to the name of its themed class.
                String themed = (String) ThemedLayoutInflater.widgetClassMap.get(name);

                ThemedLayoutInflater.getTag();
                String message = "created Themed" + name + " instead of a " + name;

                view = owner.createWidgetView(themed, context, attrs);
            } else {
                view = owner.createViewWithFactory(inflater, parent, name, context, attrs);
                // Applies the themed background to views that have no themed class.
                ThemeUtils.applyBackground(view, attrs);
            }
        } catch (NullPointerException | ClassNotFoundException | InflateException e) {
            ThemedLayoutInflater.getTag();
            String message = "Can't wrap view for " + name;
        }

        return view;
    }

    @Override
    public View onCreateView(String name, Context context, AttributeSet attrs) {
        // Only the parent-aware overload is used; this one always leaves creation to the inflater.
        return null;
    }
}
