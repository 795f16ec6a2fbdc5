/*
 * Process-wide singleton holding several things: the context and the element and term lists set by
 * a(context, elements, terms), the toggle listeners, and the titles of opened descriptions. The
 * eventListener flips a title in expandedElements on each tap, and isExpanded() reads it back when
 * rows are built. onToggle() updates the element, writes its preference, then calls every a_2
 * registered through a(listener); a() empties that list.
 */
package com.orange.essentials.otb.manager;

import android.content.Context;
import android.preference.PreferenceManager;

import androidx.appcompat.app.AppCompatActivity;

import com.orange.essentials.otb.event.EventListener;
import com.orange.essentials.otb.event.EventType;
import com.orange.essentials.otb.model.TrustBadgeElement;
import com.orange.essentials.otb.model.type.UserPermissionStatus;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Holds the elements and terms the host app gives to the trust badge, and the listeners told of
 * the user's choices.
 */
public enum TrustBadgeManager {
    INSTANCE;

    private Context context;
    private List elements = new ArrayList();
    private List terms = new ArrayList();
    private final List<a_2> badgeListeners = new ArrayList<>();
    // Titles of the elements whose description the user opened, kept across refreshes.
    private final Set<String> expandedElements = new HashSet<>();
    /**
     * remove() returns true when the title was present, so one tap closes it; otherwise the title
     * is added and the description opens. Elements sharing a title share this state.
     */
    private final EventListener eventListener = (type, element) -> {
        // A tap opens a closed description and closes an open one.
        if (type == EventType.TRUSTBADGE_ELEMENT_TAPPED && !expandedElements.remove(element.g())) {
            expandedElements.add(element.g());
        }
    };

    public void a(Context context, List elements, List terms) {
        // Keeps the application context, not the activity passed in, so the long-lived singleton
        // does not hold on to an activity.
        this.context = context.getApplicationContext();
        // Null lists become empty ones, so m() and getTerms() never return null.
        this.elements = elements == null ? new ArrayList() : elements;
        this.terms = terms == null ? new ArrayList() : terms;
    }

    /**
     * Forgets the listeners of earlier screens.
     */
    public void a() {
        badgeListeners.clear();
    }

    public void a(a_2 listener) {
        // No duplicate check is made, so a listener added twice is called twice per toggle.
        badgeListeners.add(listener);
    }

    public List m() {
        return elements;
    }

    public List getTerms() {
        return terms;
    }

    public EventListener getEventListener() {
        return eventListener;
    }

    public boolean isExpanded(TrustBadgeElement element) {
        return expandedElements.contains(element.g());
    }

    /**
     * The user switched an element: its status follows, the choice is kept in the default
     * preferences under the element's title, and the listeners are told.
     */
    public void onToggle(TrustBadgeElement element, boolean isActive, AppCompatActivity activity) {
        // The status is set first, so the preference write and the listeners see the new value.
        element.a(isActive ? UserPermissionStatus.GRANTED : UserPermissionStatus.NOT_GRANTED);
        // Falls back to the activity when a(context, elements, terms) was never called; apply()
        // writes in the background.
        PreferenceManager.getDefaultSharedPreferences(context == null ? activity : context)
                .edit().putBoolean(element.g(), isActive).apply();
        // Iterates over a copy, so a listener may call a() or register another listener during the
        // callback without a ConcurrentModificationException.
        for (a_2 listener : new ArrayList<>(badgeListeners)) {
            listener.a(element, isActive, activity);
        }
    }
}
