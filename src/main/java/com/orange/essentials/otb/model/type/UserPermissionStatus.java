/*
 * Two-state permission flag; onToggle() maps a switch turned on to GRANTED and off to NOT_GRANTED.
 */
package com.orange.essentials.otb.model.type;

public enum UserPermissionStatus {
    GRANTED,
    NOT_GRANTED
}
