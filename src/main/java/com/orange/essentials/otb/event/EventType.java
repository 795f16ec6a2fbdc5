/*
 * Kinds of user action an EventListener receives; a tap on an element is the only one.
 */
package com.orange.essentials.otb.event;

public enum EventType {
    TRUSTBADGE_ELEMENT_TAPPED
}
