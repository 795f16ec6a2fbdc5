package com.orange.phone.sphere;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.telecom.PhoneAccountHandle;

import java.util.List;

public interface Sphere {

    /**
     * @return true if Sphere is enabled
     */
    boolean isEnabled();

    /**
     * @return list of PhoneAccountHandle allocated to this Sphere
     */
    List<PhoneAccountHandle> getAccounts();

    /**
     * @return name of this Sphere
     */
    String getName();

    /**
     * @return Index of order in the Sphere list
     */
    int getSortOrder();

    /**
     * @return Icon associated to this Sphere
     */
    int getIconRes();

    /**
     * @return Theme identifier associated to this Sphere
     */
    int getTint();

    /**
     * A unique identifier for the sphere
     *
     * @return sphere id
     */
    String getId2();

    /**
     * SIM frames restriction of readable call logs when sphere is selected
     * @return SQL statement subset
     */
    String getFilter();

    /**
     * @return boolean active sphere
     */
    boolean isActive();

    /**
     * @return Alias of this sphere
     */
    String getAlias();

    void setTint(int c);

    void setIconRes(int i);

    void setName(String name);

    void setSortOrder(int sortOrder);

    /**
     * Get the icon of the sphere
     *
     * @param c context
     * @return the tinted icon, or null if the sphere has no icon
     */
    Drawable getIcon(Context c);

    void setCached(boolean b);

    /**
     * Whether the sphere is dnd-ready or not.
     *
     * @return true if dnd-ready
     */
    boolean isCached();

    /**
     * List the icons of the populated accounts, one per account of the same index
     *
     * @return account icons
     */
    List<Integer> getSelectedAccounts();

    void setSelectedAccounts(List<Integer> selectedAccounts);

    /**
     * Set the sphere Alias
     *
     * @param id2 alias
     */
    void setAlias(String id2);
}
