/*
 * Implements a sphere as an in-memory record backed by SphereSettings. The tint, sort order, name,
 * cached flag and alias setters write through to the store. The constructor runs those setters, so
 * building an instance also persists its initial tint, sort order and name. The cached flag and
 * alias are read back from the store at construction. The filter exists only in memory;
 * FilterUpdater sets it through setFilter and getFilter reads it.
 */
package com.orange.phone.sphere;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.telecom.PhoneAccountHandle;

import com.orange.phone.sphere.provider.SphereSettings;
import com.orange.phone.themes.ThemeUtils;

import java.util.ArrayList;
import java.util.List;

class SphereImpl implements Sphere {

    private final SphereSettings store;
    private final List<PhoneAccountHandle> accounts;
    private List<Integer> selectedAccounts;
    private String name;
    private int iconRes;
    private final String sphereId;
    private int tint;
    private int sortOrder;
    private String filter;
    private boolean cached;
    private boolean enabled;
    private String alias;

    SphereImpl(
            final SphereSettings store,
            final String id2,
            final int theme,
            final int sortOrder,
            final int icon,
            final List<PhoneAccountHandle> accounts,
            final List<Integer> selectedAccounts,
            final String name,
            boolean enabled) {
        this.store = store;
        this.sphereId = id2;
        this.selectedAccounts = selectedAccounts;
        this.accounts = accounts;
        // Calling the setters instead of assigning the fields directly means the constructor
        // writes these values to the store as well.
        setTint(theme);
        setSortOrder(sortOrder);
        setIconRes(icon);
        setName(name);
        this.filter = "";
        // Both values are read from the store under this sphere's id rather than passed in.
        cached = store.isDndEnabled(id2);
        this.enabled = enabled;
        this.alias = store.getFilteredGroup(id2);
    }

    /**
     * Unlike the other setters, the icon resource is kept only in memory.
     */
    @Override
    public void setIconRes(int iconRes) {
        this.iconRes = iconRes;
    }

    @Override
    public void setSortOrder(int sortOrder) {
        // The sort order is persisted through the store's setColor method, keyed by sphere id.
        this.sortOrder = sortOrder;
        store.setColor(this.sphereId, sortOrder);
    }

    @Override
    public void setTint(int tint) {
        this.tint = tint;
        store.setCurrentThemeId(this.sphereId, tint);
    }

    @Override
    public void setName(String name) {
        this.name = name;
        store.setName(sphereId, name);
    }

    @Override
    public List<PhoneAccountHandle> getAccounts() {
        // Returns a copy, so callers can't change the sphere's account list.
        return new ArrayList<>(accounts);
    }

    /**
     * Package-private so that only this package, e.g. FilterUpdater, sets the call log selection;
     * it stays empty until then.
     */
    void setFilter(String filter) {
        this.filter = filter;
    }

    @Override
    public String getAlias() {
        return alias;
    }

    @Override
    public int getSortOrder() {
        return sortOrder;
    }

    @Override
    public boolean isActive() {
        return isEnabled();
    }

    @Override
    public String getFilter() {
        return filter;
    }

    @Override
    public int getTint() {
        return tint;
    }

    @Override
    public String getId2() {
        return sphereId;
    }

    @Override
    public void setSelectedAccounts(List<Integer> selectedAccounts) {
        // The list is kept by reference; the getter hands out copies.
        this.selectedAccounts = selectedAccounts;
    }

    @Override
    public String getName() {
        return this.name;
    }

    @Override
    public boolean isEnabled() {
        return enabled;
    }

    @Override
    public List<Integer> getSelectedAccounts() {
        return new ArrayList<>(selectedAccounts);
    }

    @Override
    public int getIconRes() {
        return iconRes;
    }

    @Override
    public boolean isCached() {
        return this.cached;
    }

    @Override
    public Drawable getIcon(final Context c) {
        // An icon resource of 0 means the sphere has no icon, and null is returned; otherwise the
        // drawable is loaded themed with this sphere's tint.
        return iconRes == 0 ? null :
                ThemeUtils.loadDrawable(c, tint, iconRes, c.getResources().getResourceName(iconRes));
    }

    @Override
    public void setCached(final boolean b) {
        this.cached = b;
        store.setDndEnabled(this.sphereId, Boolean.valueOf(b));
    }

    @Override
    public void setAlias(final String id2) {
        this.alias = id2;
        store.setFilteredGroup(this.sphereId, id2);
    }

}
