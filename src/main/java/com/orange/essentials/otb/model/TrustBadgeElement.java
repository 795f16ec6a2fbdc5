/*
 * Group, section and title are fixed at construction. The description, the toggle flag and the
 * permission status can change through the three a() overloads, which are chosen by argument type.
 */
package com.orange.essentials.otb.model;

import com.orange.essentials.otb.model.type.ElementType;
import com.orange.essentials.otb.model.type.GroupType;
import com.orange.essentials.otb.model.type.UserPermissionStatus;

/**
 * One entry of the trust badge: what the app does with a kind of data, whether the user allowed
 * it, and whether the user may change that from the badge.
 */
public class TrustBadgeElement {

    private final GroupType groupType;
    private final ElementType elementType;
    private final String name;
    private String description;
    private boolean toggable;
    /**
     * Every element starts as NOT_GRANTED; only c_2 and TrustBadgeManager.onToggle() set it to
     * GRANTED.
     */
    private UserPermissionStatus userPermissionStatus = UserPermissionStatus.NOT_GRANTED;

    public TrustBadgeElement(GroupType groupType, ElementType elementType, String name,
                             String description, boolean toggable) {
        this.groupType = groupType;
        this.elementType = elementType;
        this.name = name;
        this.description = description;
        this.toggable = toggable;
    }

    /**
     * The a() overloads differ only by parameter type, so a bare a(null) does not compile, being
     * ambiguous between the status and the description; cast the null to pick one.
     */
    public void a(UserPermissionStatus status) {
        this.userPermissionStatus = status;
    }

    public void a(String description) {
        this.description = description;
    }

    public void a(boolean toggable) {
        this.toggable = toggable;
    }

    public GroupType f() {
        return groupType;
    }

    /**
     * The element's title, also the key of the user's choice in the default preferences.
     */
    public String g() {
        return name;
    }

    /**
     * True when the element's row shows a switch the user can flip.
     */
    public boolean j() {
        return toggable;
    }

    public ElementType getElementType() {
        return elementType;
    }

    public String getDescription() {
        return description;
    }

    public UserPermissionStatus getUserPermissionStatus() {
        return userPermissionStatus;
    }
}
